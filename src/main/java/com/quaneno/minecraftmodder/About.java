package com.quaneno.minecraftmodder;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

/**
 * Frame that shows fixed, read-only text. Closing it only hides it, so one instance can be shown
 * again and again.
 */
@SuppressWarnings("serial")
class About extends Frame implements WindowListener, ActionListener 
{
	TextArea ta;

	/**
	 * unused
	 * @param evt
	 */
	public void windowOpened(WindowEvent evt) {}

	/**
	 * Somebody hit the 'X' to close the frame
	 * @param evt
	 */
    public void windowClosing(WindowEvent evt)
    {
    	// Hides rather than disposes, so the caller can keep this instance and show it again with
    	// setVisible(true).
    	setVisible(false);
    }
    /**
     * unused
     * @param evt
     */
    public void windowClosed(WindowEvent evt) {}
    /**
     * unused
     * @param evt
     */
    public void windowActivated(WindowEvent evt) {}
    /**
     * unused
     * @param evt
     */
    public void windowDeactivated(WindowEvent evt) {}
    /**
     * unused
     * @param evt
     */
    public void windowIconified(WindowEvent evt) {}
    /**
     * unused
     * @param evt
     */
    public void windowDeiconified(WindowEvent evt) {}

    /**
     * Handle button input
     */
	public void actionPerformed(ActionEvent e) 
	{
		// the dismiss button is basically like
		// a click on the 'X' window decoration
		windowClosing(null);
	}

	/**
	 * stuff common to any constructor
	 */
	void sharedinit()
	{
		ta = new TextArea();
		ta.setEditable(false);
		// The size comes from these 62 columns and 10 rows, not from the text appended later.
		ta.setColumns(62);
		ta.setRows(10);
		add(ta, BorderLayout.CENTER);
		
		// Needed for the 'X' decoration to reach windowClosing. The dismiss button calls
		// windowClosing directly instead.
		addWindowListener(this);
		
		Button dismiss=new Button("dismiss");
		dismiss.addActionListener(this);
		Panel tmppanel = new Panel();
		tmppanel.add(dismiss);
		add(tmppanel, BorderLayout.SOUTH);
	}
	/**
	 * Basic contstructor
	 */
	public About()
	{
		sharedinit();
		setTitle("About box");
		ta.append("This is a program written by Alex Doe");
		ta.append(" (alex@modder.example)\n");
		ta.append("It originally came from http://www.modder.example\n");
		ta.append("No guarantee is made about this software\n");
		ta.append("No liability of any kind is assumed by the author, etc, etc\n");
		ta.append("If you have suggestions, please let me know\n");
		ta.append("\nHopefully, everything should be fairly clear, except for last buttons.");
		ta.append("The red 'Copy...' buttons will copy a newly generated combined jar, \n");
		ta.append("either to the standard minecraft.jar file, or to whatever 'Source' file\n");
		ta.append("you have specified. By default, they are the same destination\n");
		
		// Packs to the text area's column and row setting plus the button row, so longer text
		// scrolls rather than growing the frame.
		pack();
	}
}
