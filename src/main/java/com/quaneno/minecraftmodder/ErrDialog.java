/*
 * A modal dialog showing a message with one Dismiss button, which disposes it.
 */
package com.quaneno.minecraftmodder;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class ErrDialog extends Dialog implements ActionListener
{
	private static final long serialVersionUID = 1L;
	

	public ErrDialog(Frame parent, String text)
	{
		super(parent, true);
		Button ok = new Button("Dismiss");
		add (new TextArea(text), BorderLayout.CENTER);
		add (ok, BorderLayout.SOUTH);

		pack();
		ok.addActionListener(this);
	}
	
	public void actionPerformed(ActionEvent e) 
	{
	    // The dialog is disposed rather than hidden, so popupmsg builds a new ErrDialog for each
	    // message.
	    dispose();
	}
}
