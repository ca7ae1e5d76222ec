package com.quaneno.minecraftmodder;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Vector;

/**
 * Dialog to pick files from DirPath, with Select and Cancel buttons.
 */
@SuppressWarnings("serial")
public class SelectFiles extends Dialog implements ActionListener
{
	String DirPath;
	private String[] choices=null;
	Label toplabel;
	Panel FileScroller;
	private Checkbox filechecks[];
	public String[] getChoices() {return choices;}
	
	public void actionPerformed(ActionEvent e) 
	{
		// cmd is the button label, "Select" or "Cancel". Either one hides the dialog, and only
		// Select leaves choices set.
		String cmd=e.getActionCommand();
		choices=null;
		if (cmd.equals("Select"))
		{
			Vector<String> picked = new Vector<String>();
			for (int c=0; c<filechecks.length; c++)
			{
				if (filechecks[c].getState())
				{
					picked.add(filechecks[c].getLabel());
				}
			}
			choices = picked.toArray(new String[0]);
		}
		setVisible(false);
	}
	/**
	 * One checkbox per file in DirPath, none ticked
	 */
	void rescan()
	{
		toplabel.setText(DirPath);
		FileScroller.removeAll();
		File[] files = new File(DirPath).listFiles(File::isFile);
		filechecks = new Checkbox[files.length];
		for (int c=0; c<files.length; c++)
		{
			filechecks[c] = new Checkbox(files[c].getName());
			FileScroller.add(filechecks[c]);
		}
		pack();
	}
	Button makeButton(String l)
	{
		Button b = new Button(l);
		b.addActionListener(this);
		return b;
	}
	public void setVisible(boolean v)
	{
		// For a modal dialog this call blocks, so the rescan has to come first.
		if (v)
		{
			rescan();
		}
		super.setVisible(v);
	}
	/* like FileDialog, we should take a directory path arg
	 * @see java.awt.Dialog#Dialog(java.awt.Frame, boolean)
	 */
	public SelectFiles(Frame parent, String dir_path, boolean modal) 
	{
		// modal is passed straight to Dialog, and it decides whether setVisible(true) blocks.
		super(parent, modal);
		setTitle("Multi-file selector");
		DirPath=dir_path;
		toplabel = new Label();
		add(toplabel, BorderLayout.NORTH);
		FileScroller = new Panel(new GridLayout(0, 1));
		add(FileScroller, BorderLayout.CENTER);
		Panel buttons = new Panel(new FlowLayout());
		buttons.add(	makeButton("Select"));
		buttons.add(	makeButton("Cancel"));
		
		add (buttons, BorderLayout.SOUTH);
		pack();
	}
}
