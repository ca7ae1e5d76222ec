package com.quaneno.minecraftmodder;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Dialog meant to pick files from DirPath, with Select and Cancel buttons.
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
		// cmd is the button label, "Select" or "Cancel". Nothing here hides or disposes the
		// dialog.
		String cmd=e.getActionCommand();
		System.out.println("SelectFiles debug: value="+cmd);
	}
	Button makeButton(String l)
	{
		Button b = new Button(l);
		b.addActionListener(this);
		return b;
	}
	public void setVisible(boolean v)
	{
		// For a modal dialog this call blocks, so the message below prints only after the dialog
		// is hidden.
		super.setVisible(v);
		System.out.println("SelectFiles should probably rescan dir now...");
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
		Panel buttons = new Panel(new FlowLayout());
		buttons.add(	makeButton("Select"));
		buttons.add(	makeButton("Cancel"));
		
		add (buttons, BorderLayout.SOUTH);
		pack();
	}
}
