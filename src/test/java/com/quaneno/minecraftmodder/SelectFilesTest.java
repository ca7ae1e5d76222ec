/*
 * Checks SelectFiles on a folder of two zips, one jar and a subfolder: only the three files become
 * checkboxes, Select returns the ticked names and Cancel makes getChoices return null.
 */
package com.quaneno.minecraftmodder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.awt.Checkbox;
import java.awt.Frame;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SelectFilesTest
{
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test(timeout = 20000)
	public void selectKeepsTheTickedFilesAndCancelNone() throws Exception
	{
		dir.newFile("a.zip");
		dir.newFile("b.jar");
		dir.newFile("c.zip");
		dir.newFolder("sub");
		Frame parent = new Frame();
		SelectFiles sf = new SelectFiles(parent, dir.getRoot().getPath(), false);
		// setVisible returns here, so the test goes on to tick boxes on its own thread.
		sf.setVisible(true);
		assertEquals(dir.getRoot().getPath(), sf.toplabel.getText());
		assertEquals(3, sf.FileScroller.getComponentCount());
		for (int c = 0; c < 3; c++)
		{
			Checkbox box = (Checkbox) sf.FileScroller.getComponent(c);
			// Every box except b.jar is ticked, so a.zip and c.zip are expected back.
			box.setState(!box.getLabel().equals("b.jar"));
		}
		ModderTest.press(sf, "Select");
		String[] picked = sf.getChoices();
		// Sorting makes the check independent of the order of the boxes.
		Arrays.sort(picked);
		assertArrayEquals(new String[] {"a.zip", "c.zip"}, picked);
		assertFalse(sf.isVisible());

		// Reopening and cancelling replaces the earlier choices with null.
		sf.setVisible(true);
		ModderTest.press(sf, "Cancel");
		assertNull(sf.getChoices());
		parent.dispose();
	}
}
