/*
 * A modal dialog that shows a block of text above one button per string in choices. A press
 * records that button's label and hides the dialog, so a caller blocked in setVisible(true) can
 * then read it from getChoice.
 */
package com.quaneno.minecraftmodder;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class ChoicesDialog extends Dialog implements ActionListener
{
	private static final long serialVersionUID = 1L;

	String lastchoice;
	public String getChoice() {return lastchoice;}
	Button makeButton(String l)
	{
		Button b = new Button(l);
		b.addActionListener(this);
		return b;
	}
	
	public ChoicesDialog(Frame parent, String text,
			String[] choices)
	{
		super(parent, true);
		Panel buttonpanel = new Panel(new FlowLayout());
		
		add (new TextArea(text), BorderLayout.CENTER);
		add (buttonpanel, BorderLayout.SOUTH);

		for (int c=0; c<choices.length; c++)
		{
			buttonpanel.add(makeButton(choices[c]));
		}
		pack();
	}
	
	public void actionPerformed(ActionEvent e) 
	{
		// The action command defaults to the button label, so the choice returned is the same
		// string that was passed in choices.
		lastchoice = e.getActionCommand();
		setVisible(false);
	}
}
