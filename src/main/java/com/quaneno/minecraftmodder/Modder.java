/*
 * A windowed tool that merges a mod archive into a copy of the game jar. At startup, safetyFirst
 * picks the platform's jar directory, quits if minecraft.jar is missing there, and makes a
 * one-time backup copy. Clicking the source and mod labels opens file pickers, and once both are
 * set, "Write to new jar" writes the mod's entries and then the source's non-META-INF entries to a
 * new jar. The red buttons then copy that jar over minecraft.jar or over the source jar. Handlers
 * share state through fields: minecraftdir, the label texts and the has_src/has_mod flags that
 * gate the buttons.
 */
package com.quaneno.minecraftmodder;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class Modder extends Frame implements 
    MouseListener, ActionListener, WindowListener
{
	private static final long serialVersionUID = 1L;
	/**
	 * Holds only a file name. actionPerformed prefixes minecraftdir to it for both the merge
	 * output and the copy source.
	 */
	TextField newjar_l;
	Label minecraft_backup; // shows the name of the backup jar
	Label mc_dir_l;
	Label minecraftjar;
	Label newmod;
	/**
	 * Set once by safetyFirst with a trailing separator, so file names are appended directly. The
	 * backup jar always lives here.
	 */
	String DEFAULTDIR;
	/**
	 * Directory of the chosen source jar, concatenated directly with file names. It starts as
	 * DEFAULTDIR and changes when a source jar is picked, which also moves the new jar and the
	 * copy targets.
	 */
	String minecraftdir;
	/**
	 * File name only, resolved against DEFAULTDIR.
	 */
	String mojang_backup = "mojang-minecraft.jar";
	Button write_new, copy_to_live, copy_to_src;
	TextArea welcome;
	/**
	 * Both flags must be true before mouseClicked enables write_new.
	 */
	Boolean has_src = false;
	Boolean has_mod = false;
	About aboutwin;
	FileDialog dir_dialog, mod_dialog;
	
	void setWelcome()
	{
		welcome.setText("Alex's unfancy Minecraft Modder v1.2\nFrom http://www.modder.example/minecraft");
	}
	/**
	 * Gives the label the full path, because the mod label text is passed to mergeZips as is. The
	 * source label, by contrast, shows only a file name.
	 */
	void updatePath(Label l, FileDialog f)
	{
		String file=f.getFile();
		String dir=f.getDirectory();
		l.setText(dir + file);
	}
	void quit()
	{
		System.exit(0);
	}
	/**
	 * ErrDialog is modal, so this blocks until the user dismisses the message.
	 */
	void popupmsg(String msg)
	{
		ErrDialog d = new ErrDialog(this, msg);
		d.setVisible(true);
		d = null;
	}
	/**
	 * Because popupmsg blocks, the user sees the message before the process exits with status 0.
	 */
	void errquit(String errmsg)
	{
		popupmsg(errmsg);
		quit();
	}
	void debug(String msg)
	{
		System.err.println(msg);
	}
	/**
	 * Copies until read returns -1. On a ZipInputStream that is the end of the current entry, so a
	 * call moves one entry. An IOException ends the whole program here and never reaches the
	 * caller.
	 */
	void copyStreams(InputStream in, OutputStream out)
	{
		byte buffer[]= new byte[32767];
		try {
			int bcount = in.read(buffer);
			while (bcount>=0)
			{
				out.write(buffer, 0, bcount);
				bcount = in.read(buffer);
			}	
		} 
		catch (IOException err) {
		    errquit(
		    		"Error in copying: \n" +
		    		err.getMessage()
		    		);
		}
	}
	/**
	 * Copy file src to dest
	 * @param src
	 * @param dest
	 * @return success or failure
	 */
	boolean copyFile(String src, String dest)
	{
		// The saved cursor is restored on both return paths.
		Cursor save_cursor = this.getCursor();
		setCursor(busy_cursor);

		// fname follows whichever file is being opened, so the popup names the one that failed:
		// src if the input fails, dest if the output fails.
		String fname = src;
		debug("Copying file " + src  +
				"\n to " + dest
				);
	    	FileInputStream in = null;
	    	FileOutputStream out;
	    	
	    	try {
	    		in = new FileInputStream(new File(fname)); 
	    		fname = dest;
	    		out = new FileOutputStream(new File(fname));
	    	}
	    	catch (FileNotFoundException e)
	    	{
	    		popupmsg(
	    				"Could not find/create file\n " 
	    				+ fname);
	    		// Only the output open failed here, so the already opened input is closed.
	    		if (in != null)
	    		{
	    			try {
	    				in.close();
	    			} catch (IOException err) {
	    				// The failed open above is what gets reported.
	    			}
	    		}
	    	    setCursor(save_cursor);
	    		return false;
	    	}
	    	// From here on, copy and close errors exit the program. So false is returned only when
	    	// a file could not be opened.
	    	copyStreams(in, out);
	    	
	    	try {
	    		in.close();
				out.close();
			} catch (IOException e) {
				errquit( "Error closing file when copying??\n "
						+ "Better quit now." );
			}
			setCursor(save_cursor);
			return true;
	}
	/**
	 * Returns true if the given path exists as File
	 * False if nothing exists. Does NOT check for file 
	 * versus directory.
	 * @param path path to local file
	 * @return true/false
	 */
	boolean fileExists(String path)
	{
		File check = new File(path);
		boolean returnval = check.exists();
		check=null;
		return returnval;

	}
	/**
	 * Must run before jarCopyLabel and the source-jar check in the constructor, which both rely on
	 * DEFAULTDIR.
	 */
	void safetyFirst()
	{
		debug("in safetyFirst");
		
		String osname = System.getProperty("os.name");
		
		if(osname.equals("Mac OS X"))
		{
			DEFAULTDIR = System.getProperty("user.home") + "/Library/Application Support/minecraft/bin/";
		}
		else if (osname.startsWith("Windows "))
		{
			// Environment variable names are case-insensitive on Windows, so "appdata" finds
			// APPDATA.
			DEFAULTDIR = System.getenv("appdata") + "\\.minecraft\\bin\\";
		}
		else
		{
			DEFAULTDIR = System.getProperty("user.home") + "/.minecraft/bin/";
		}
		
		debug("Debug: have set default dir to " + DEFAULTDIR);
		// make sure minecraft.jar existence
		if (!fileExists(DEFAULTDIR + "minecraft.jar"))
		{
			errquit("Internal Error: minecraft.jar not detected\n"
			+ "Cannot continue");
		}
		// The backup is written only when absent, so later runs keep the first copy. Only the
		// Backup choice in handleUnmodded overwrites it.
		if (!fileExists(DEFAULTDIR + mojang_backup))
		{
			// first time running. Make a backup
			popupmsg("No backup of original minecraft.jar found."
				+"\nMaking the backup copy now, to "
				+ mojang_backup);
			if ( ! copyFile(DEFAULTDIR + "minecraft.jar",
					DEFAULTDIR + mojang_backup
					)
					)
			{
				errquit("Backup copy failed. Quitting for safety reasons."); 
			}
			debug("Backup copy successful!");
		}
		debug("end safetyFirst");
	}
	/**
	 * Traffic cop for the jar label button, 
	 * so that we can remind people which jar is the backup copy
	 * @return the Label
	 */
	Label jarCopyLabel()
	{
		Label l = new Label();
		if (fileExists(DEFAULTDIR + mojang_backup))
		{
			l.setText(mojang_backup);
			l.setBackground(Color.decode("112233"));
		}
		else
		{
			// This should be impossible
			l.setText("INTERNAL-ERROR-SHOULD-NEVER-HAPPEN!!");
			l.setBackground(Color.red);
		}
		return l;
	}
	/**
	 * A null cursor makes a component use its parent's cursor, which resets it after busy_cursor.
	 */
	Cursor std_cursor=null;
	Cursor busy_cursor = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
    /**
     * Runs with the busy cursor, and safetyFirst may exit before the window is ever shown.
     */
    public Modder() 
    {
    	setCursor(busy_cursor);
    	initIcon();
    	setLayout(new BorderLayout(10,10));
	
			welcome = new TextArea("",2,35, TextArea.SCROLLBARS_NONE);
			setWelcome();
			welcome.setEditable(false);
			welcome.setBackground(Color.green);
			add (welcome, BorderLayout.NORTH);
		
		// With no mode given the dialog opens in LOAD mode. Its directory is set to DEFAULTDIR
		// below.
		dir_dialog = new FileDialog (this, "Select Minecraft jar file");
		mod_dialog = new FileDialog (this, "Select Mod zipfile/jarfile", FileDialog.LOAD);
		
		// make sure files exist etc.
		safetyFirst();
		
		// make grid pretty
			Panel offset = new Panel();
				add(offset,BorderLayout.CENTER);
			offset.setLayout(new GridBagLayout());
				Insets padding = new Insets(10, 10, 10, 10);
			// The same constraints object is reused for every cell. This works because
			// GridBagLayout copies the constraints at each add. The outer panel gets 10-pixel
			// insets, the cells 5.
			GridBagConstraints cons = new GridBagConstraints();
				cons.insets = padding;
				Panel cp = new Panel();
					offset.add(cp, cons);
				GridBagLayout gbl = new GridBagLayout();
					cp.setLayout(gbl);

		cons.insets = new Insets(5,5,5,5);
		cons.fill = GridBagConstraints.BOTH;
		
		cons.gridx=0;
		cons.gridy=0;
		Button copyb = new Button("Unmodded Copy");
		copyb.addActionListener(this);
		cp.add(copyb, cons);
		
		cons.gridx=1;
		 minecraft_backup = jarCopyLabel();
		cp.add(minecraft_backup,cons);
		
		// next row
		cons.gridx=0;cons.gridy++;
		cp.add(new Label("Minecraft dir", Label.RIGHT), cons);
		
		cons.gridx=1;
		mc_dir_l = new Label();
		cp.add(mc_dir_l, cons);
		
		// next row
		cons.gridx=0; cons.gridy++;
		cp.add(new Label("Source minecraft.jar", Label.RIGHT), cons);
		
		cons.gridx=1;
		minecraftjar = new Label();
		minecraftjar.setBackground(Color.lightGray);
		// The default source is minecraft.jar in DEFAULTDIR, so has_src starts true and only a mod
		// must be picked.
		if (fileExists(DEFAULTDIR + "minecraft.jar"))
		{
			minecraftjar.setText("minecraft.jar");
			has_src = true;
		}
		else
		{
			minecraftjar.setText("[MinecraftJar]");
		}

		cp.add(minecraftjar, cons);
		
		// next row
		cons.gridx=0; cons.gridy++;
		cp.add(new Label("Modfile to add", Label.RIGHT), cons);
		
		cons.gridx=1;
		newmod = new Label("[New ModFile]");
		newmod.setBackground(Color.lightGray);
		cp.add(newmod, cons);

		// next row
		cons.gridx=0; cons.gridy++;
		cp.add(new Label("New jar file", Label.RIGHT), cons);
		
		cons.gridx=1;
		newjar_l = new TextField("newminecraft.jar");
		newjar_l.setBackground(Color.lightGray);
		cp.add(newjar_l, cons);
		
		Panel bpanel = new Panel(new FlowLayout());
		write_new = new Button("Write to new jar");
		bpanel.setBackground(Color.green);
		write_new.addActionListener(this);
		// All three action buttons start disabled. write_new is enabled once both files are
		// chosen, and the copy buttons after a merge succeeds.
		write_new.setEnabled(false);
		bpanel.add(write_new);
	
		copy_to_live = new Button("Copy new to minecraft.jar");
		copy_to_live.setForeground(Color.black);
		copy_to_live.setBackground(Color.red);
		copy_to_live.addActionListener(this);
		copy_to_live.setEnabled(false);
		bpanel.add(copy_to_live);

		copy_to_src = new Button("Copy new to source jar");
		copy_to_src.setForeground(Color.black);
		copy_to_src.setBackground(Color.red);
		copy_to_src.addActionListener(this);
		copy_to_src.setEnabled(false);
		bpanel.add(copy_to_src);
		
		add (bpanel, BorderLayout.SOUTH);
    	
		// safetyFirst assigns DEFAULTDIR in each branch, so this block runs whenever the
		// constructor gets this far.
		if (DEFAULTDIR != null)
		{
			mc_dir_l.setText(DEFAULTDIR);
			dir_dialog.setDirectory(DEFAULTDIR);
			minecraftdir = DEFAULTDIR;
		}
		
		pack();
		
		minecraftjar.addMouseListener(this);
		newmod.addMouseListener(this);
		makeMenus();
		setCursor(std_cursor);
    }
    
	void makeMenus()
	{
		MenuBar menubar = new MenuBar();
		Menu helpmenu = new Menu("Help");
			MenuItem about = new MenuItem("About");
				about.addActionListener(this);
			helpmenu.add(about);
		menubar.add(helpmenu);
		this.setMenuBar(menubar);
		
		this.addWindowListener(this);
	}
	public void mousePressed(MouseEvent e) {}
	public void mouseReleased(MouseEvent e) {}
	public void mouseEntered(MouseEvent e) {}
	public void mouseExited(MouseEvent e) {}
	
	/**
	 * The labels act as buttons. Each FileDialog is modal, so the code after setVisible(true) runs
	 * after the user closes it, and getFile is null on cancel.
	 */
	public void mouseClicked(MouseEvent e)
	{
		Object source = e.getSource();
		setWelcome();
		if (source == minecraftjar)
		{
			minecraftjar.setCursor(busy_cursor);
			if (DEFAULTDIR != null)
			{
				dir_dialog.setDirectory(DEFAULTDIR);
			}
			dir_dialog.setVisible(true);
			if (dir_dialog.getFile() != null)
			{
				minecraftdir = dir_dialog.getDirectory();
				mc_dir_l.setText(minecraftdir);
				// The label keeps only the file name, and paths are rebuilt as minecraftdir plus
				// this text.
				minecraftjar.setText(dir_dialog.getFile());
				has_src = true;
			}
			minecraftjar.setCursor(std_cursor);
		}
		else if (source == newmod)
		{
			newmod.setCursor(busy_cursor);
			System.out.println("newmod field clicked");
			// setVisible(true) seems to DICTATE that the thing remains on top.
			// setVisible(false) only happens on Cancel, or via actionListener
			// on actual Open
			mod_dialog.setVisible(true);
			if (mod_dialog.getFile() != null)
			{
				updatePath(newmod, mod_dialog);
				has_mod = true;
				// in case they had CLEARED an 'ok' file, from two X's ago
				// and TRIED to, then cancelled, we need to UNDO the ok status
				copy_to_live.setEnabled(false);
				copy_to_src.setEnabled(false);
			}
			else
			{
				debug("mod_dialog returned null");
			}
		}
		// Once enabled, write_new stays enabled, since nothing here disables it again.
		if (has_mod && has_src)
		{
			write_new.setEnabled(true);
		}
		newmod.setCursor(std_cursor);
	}
	void mergeZips (String orig, String extra, String dest) throws IOException
	{
		mergeZips( orig, extra, dest, true);
	}
	void mergeZips (String orig, String extra, String dest, Boolean filtermeta) throws IOException
	{
		System.out.println("mergeZips called with:");
		System.out.println(orig);
		System.out.println(extra);
		System.out.println(dest);
		
		// The source jar is still being read while the output is written, so writing over it is
		// refused.
		if (dest.equals(orig))
		{
			throw(new IOException("Filename conflict"));
		}
		// The streams are closed at the end of this block, however the merge ends.
		try (ZipInputStream origzip = new ZipInputStream (new FileInputStream (orig));
			ZipInputStream extrazip = new ZipInputStream (new FileInputStream (extra));
			ZipOutputStream destzip = new ZipOutputStream (new FileOutputStream (dest)))
		{
		
			debug("Debug: Have opened all 3 streams successfully");
		
			ZipEntry ze;

			// read/process all of extra first
		
			debug("\nReading mod zipfile---");
			while ((ze = extrazip.getNextEntry()) != null)
			{
				debug ("Read " + ze.getName());
				// The entry is compressed anew, so the compressed size read with it no longer holds.
				ze.setCompressedSize(-1);
				destzip.putNextEntry(ze);
				copyStreams(extrazip, destzip);
				destzip.closeEntry();
				extrazip.closeEntry();
			}

			// Next copy the original zip, skipping META-INF entries
			debug("Reading orig---");
			while ((ze = origzip.getNextEntry()) != null)
			{
				String entryname = ze.getName();
				debug ("Read " + entryname);
				// Only the source's META-INF entries, such as its manifest, are dropped. The mod's
				// META-INF entries pass through, because the first loop has no filter.
				if (entryname.startsWith("META-INF"))
				{
					debug ("Skipping " + entryname);
				}
				else
				{
					debug ("Writing " + entryname);
					try 
					{
						ze.setCompressedSize(-1);
						destzip.putNextEntry(ze); 
						copyStreams(origzip, destzip);
						debug ("closing destentry for " + entryname);
						destzip.closeEntry();
					} catch (ZipException e)
					{
						// Only a name that the mod has already written is skipped. Any other error
						// fails the merge, rather than leaving the entry out.
						if (!e.getMessage().startsWith("duplicate entry"))
						{
							throw e;
						}
						debug("ZipException:" + e);
					}
				}
				debug ("closing origentry for " + entryname);
				origzip.closeEntry();
			}
			debug("Now closing streams");
		}
	}
	
	/**
	 * Buttons are matched by source object. The menu item and the "Unmodded Copy" button are
	 * matched by action command.
	 */
	public void actionPerformed(ActionEvent e) 
	{
		Object source = e.getSource();
		String command = e.getActionCommand();
		debug("actionPerformed: Got an event. Command=" + command);
		String newjar_path  = newjar_l.getText();
		if (source == write_new)
		{
		    String src = minecraftdir + minecraftjar.getText(); 
			String extra= newmod.getText(); 
			// Example: with minecraftdir "/home/u/.minecraft/bin/" and the default name, dest is
			// "/home/u/.minecraft/bin/newminecraft.jar". If the name equals the source jar's name,
			// mergeZips throws "Filename conflict", which is shown in the popup.
			String dest = minecraftdir + newjar_path; 
			
			Cursor save_cursor = this.getCursor();
			try
			{
			    setCursor(busy_cursor);
				mergeZips(src, extra, dest);
				
				welcome.setText("Success! In theory, the merged result is now in\n");
				welcome.append(newjar_path);
				// Reached only when mergeZips returns without throwing.
				copy_to_live.setEnabled(true);
				copy_to_src.setEnabled(true);
			} 
			catch (IOException err)
			{
				String msg = "Error for " 
				+ src + ",\n  " 
				+ extra + "\n" 
				+ err.getMessage();
				popupmsg(msg);
				System.err.println(msg);
			}
			setCursor(save_cursor);
		}
		else if (source == copy_to_live)
		{
			// Overwrites the live minecraft.jar in minecraftdir. On failure, copyFile has already
			// shown a popup.
			if (copyFile (minecraftdir + newjar_path,
					 minecraftdir + "minecraft.jar"))
			{
				welcome.setText("Copy from newjar to minecraft.jar was successful!\n");
			}
		}
		else if (source == copy_to_src)
		{
			String srcname = minecraftjar.getText();
			if (copyFile(minecraftdir + newjar_path  ,
					minecraftdir + srcname))
			{
				welcome.setText("Copy from newjar to " + srcname + " was successful!\n");
			}
		}
		else if (command == "About")
		{
			// The About window is built once and reused, since closing it only hides it.
			if (aboutwin == null)
			{
				aboutwin = new About();
			}
			aboutwin.setVisible(true);
		}
		else if (command == "Unmodded Copy")
		{
			handleUnmodded();
		}
	}
	/**
	 * ChoicesDialog is modal, so the choice is read after it closes. Restore copies the backup
	 * from DEFAULTDIR over minecraft.jar in minecraftdir. Backup copies that minecraft.jar over
	 * the backup, replacing it. Cancel copies nothing.
	 */
	void handleUnmodded()
	{
		// we want to get an option of 
		// "restore" ["backup"] and "Cancel"
		String[] choices = {"Restore", "Backup", "Cancel"};
		ChoicesDialog cd = new ChoicesDialog(this,
				"              Unmodded copy Dialog\n"+
		"     The following operations are available:\n"+
		"Restore - restore the active minecraft.jar," + 
		"from the pristine backup\n" +
		"Backup  - Make the current minecraft.jar, the stored 'official' backup\n" +
		"          (Possibly because you updated the minecraft client version)\n\n"+
		"Please note that this should only be used to save and restore the official Mojang jar",
				choices);
		cd.setVisible(true);
		String choice = cd.getChoice();
		cd = null;
		// copy bak from official-orig 
		// to active minecraft.jar

		String jarsrc, jardest;
		if (choice.equals("Restore"))
		{
			jarsrc = DEFAULTDIR + mojang_backup; 
			jardest = minecraftdir + "minecraft.jar";
			debug("should restore now");
		}
		else if (choice.equals("Backup"))
		{
			jarsrc = minecraftdir + "minecraft.jar";
			jardest = DEFAULTDIR + mojang_backup;
			debug("should backup now");
		}
		else
		{
			return;
		}
		// A missing copy source ends the program instead of returning.
		if (!fileExists (jarsrc))
		{
			errquit( "Fatal error! Source for copy, \n"
					+ jarsrc + "\n"
				+ "does not seem to exist. I should probably quit now.");
		}
		if (copyFile(jarsrc, jardest))
		{
			popupmsg( "Copy from \n" + jarsrc + "\n"
					+ "to\n" + jardest + "\n"
					+ "was successful" );
		}
	}
	Image oldImageRead(InputStream instr)
	{
		Toolkit tk = Toolkit.getDefaultToolkit();
		Image returnval = null;
		try {
			// Sizes the buffer from available() and reads until it is full. Returns null only
			// when an IOException is thrown.
			byte[] myicon = new byte[instr.available()];
			new DataInputStream(instr).readFully(myicon);
			returnval = tk.createImage(myicon);
		} catch (IOException err) {
			debug("error loading icon file:" + err.getMessage());
		}
		return returnval;
	}
    /**
     * Load the window icon from the class resources, if available
     */
    void initIcon()
    {
		String iconname = "icon.png";
		// The name has no leading slash, so it is resolved in this class's package. The result is
		// null when no such resource exists.
		InputStream instr = this.getClass().getResourceAsStream(iconname);
		if (instr == null)
		{
			debug("initIcon cannot get resource. Not in a JAR?");
			return;
		}
		else
		{
			Image iconimage = oldImageRead(instr);
			if (iconimage == null)
			{
				debug("icon image create FAILED?!");
				return;
			}
			else
			{
				debug("initIcon now trying to set " + iconname);
				setIconImage(iconimage);
			}
		}
    }

	public void windowOpened(WindowEvent evt) {}
    public void windowClosed(WindowEvent evt) {}
	public void windowActivated(WindowEvent evt) {}
    public void windowDeactivated(WindowEvent evt) {}
    public void windowIconified(WindowEvent evt) {}
    public void windowDeiconified(WindowEvent evt) {}

    /**
     * Closing the main window ends the process, unlike the About window, which only hides.
     */
    public void windowClosing(WindowEvent evt)
    {
        quit();
    }

	
    /**
     * pack runs again after the frame is shown, sizing it to its laid-out contents.
     */
    public static void main(String[] args) 
    {
        Modder me = new Modder();
        me.setVisible(true);
        me.pack();
    }
}
