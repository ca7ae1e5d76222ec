/*
 * Tests the Modder window end to end against a throwaway home directory. setUp points user.home at
 * a temporary folder and lays out a bin folder with a live jar and a backup jar of known content,
 * so each test starts from the same files. Helpers fire button, menu and label listeners directly
 * instead of through the event queue. Answer and choose run on daemon threads that poll for a
 * showing dialog and answer it, because a modal dialog blocks the test thread that opened it, so
 * each test starts them before the call that opens the dialog.
 */
package com.quaneno.minecraftmodder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.FileDialog;
import java.awt.Label;
import java.awt.MenuItem;
import java.awt.TextArea;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Drives the real Modder window the way main builds it. Modal dialogs are answered from a
 * second thread, since they block the thread that shows them.
 */
public class ModderTest
{
	@Rule
	public TemporaryFolder home = new TemporaryFolder();
	File bin;
	File live;
	File backup;

	@Before
	public void setUp() throws IOException
	{
		// The tests expect Modder to look under user.home, so this must be set before any start().
		System.setProperty("user.home", home.getRoot().getPath());
		bin = new File(home.getRoot(), ".minecraft/bin");
		bin.mkdirs();
		live = new File(bin, "minecraft.jar");
		backup = new File(bin, "mojang-minecraft.jar");
		// The live jar and the backup hold different content for a.class, so a copy or a restore
		// can be told apart by bytes.
		jar(live, "a.class", "orig a", "b.class", "orig b", "META-INF/MANIFEST.MF", "orig manifest");
		jar(backup, "a.class", "pristine a");
	}

	@After
	public void tearDown()
	{
		// showing() scans every window in the process, so windows left over from one test must not
		// survive into the next.
		for (Window w : Window.getWindows())
		{
			w.dispose();
		}
	}

	/**
	 * Writes a zip with the given name/content pairs
	 */
	static void jar(File f, String... pairs) throws IOException
	{
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(f));
		// pairs alternates entry name and content; an odd count would throw on pairs[i + 1].
		for (int i = 0; i < pairs.length; i += 2)
		{
			out.putNextEntry(new ZipEntry(pairs[i]));
			out.write(pairs[i + 1].getBytes("UTF-8"));
			out.closeEntry();
		}
		out.close();
	}

	/**
	 * Reads every entry into a name-to-text map; TreeMap lets assertEquals ignore entry order, and
	 * a repeated name keeps its last content.
	 */
	static TreeMap<String, String> entries(File f) throws IOException
	{
		TreeMap<String, String> map = new TreeMap<String, String>();
		ZipInputStream in = new ZipInputStream(new FileInputStream(f));
		ZipEntry ze;
		while ((ze = in.getNextEntry()) != null)
		{
			// readAllBytes on a ZipInputStream stops at the end of the current entry, so each read
			// yields only that entry's data.
			map.put(ze.getName(), new String(in.readAllBytes(), "UTF-8"));
		}
		in.close();
		return map;
	}

	static byte[] bytes(File f) throws IOException
	{
		return Files.readAllBytes(f.toPath());
	}

	/**
	 * Presses every button with this label below c, through its own listeners
	 */
	static void press(Container c, String label)
	{
		// Listeners run synchronously on the caller's thread, so their effect is complete when
		// press returns.
		for (Component k : c.getComponents())
		{
			if (k instanceof Button && ((Button) k).getLabel().equals(label))
			{
				Button b = (Button) k;
				for (ActionListener l : b.getActionListeners())
				{
					l.actionPerformed(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, b.getActionCommand()));
				}
			}
			else if (k instanceof Container)
			{
				press((Container) k, label);
			}
		}
	}

	/**
	 * Fires the menu item's action listeners directly, as press does for buttons.
	 */
	static void pick(MenuItem item)
	{
		for (ActionListener l : item.getActionListeners())
		{
			l.actionPerformed(new ActionEvent(item, ActionEvent.ACTION_PERFORMED, item.getActionCommand()));
		}
	}

	static void click(Label label)
	{
		for (MouseListener l : label.getMouseListeners())
		{
			// A single click at (1,1) with no modifiers and a click count of 1.
			l.mouseClicked(new MouseEvent(label, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false));
		}
	}

	/**
	 * Waits for a showing window of this type
	 */
	static <T extends Window> T showing(Class<T> type) throws InterruptedException
	{
		// Polls every 50 ms with no limit of its own; the test's timeout ends a wait for a window
		// that never appears.
		while (true)
		{
			for (Window w : Window.getWindows())
			{
				if (type.isInstance(w) && w.isShowing())
				{
					// The pause gives the new window time to settle before the caller reads or
					// presses its components.
					Thread.sleep(200);
					return type.cast(w);
				}
			}
			Thread.sleep(50);
		}
	}

	/**
	 * Answers the next modal dialog of this type by pressing button, from another thread.
	 * text is what the dialog said.
	 */
	static class Answer extends Thread
	{
		Class<? extends Window> type;
		String button;
		/**
		 * Written by this thread and read by said() only after join, which makes the write visible
		 * to the test thread.
		 */
		String text;

		Answer(Class<? extends Window> type, String button)
		{
			this.type = type;
			this.button = button;
			// Daemon so an unanswered wait cannot keep the JVM alive; the thread starts at once,
			// so create it before the call that opens the dialog.
			setDaemon(true);
			start();
		}

		public void run()
		{
			try
			{
				Window w = showing(type);
				// Expects the dialog's first component to be a TextArea with the message; any
				// other layout throws here and leaves text null.
				text = ((TextArea) ((Container) w).getComponent(0)).getText();
				press(w, button);
			}
			catch (InterruptedException e)
			{
			}
		}

		/**
		 * Blocks until the dialog has been answered, then returns its message.
		 */
		String said() throws InterruptedException
		{
			join();
			return text;
		}
	}

	/**
	 * Answers the next FileDialog with dir and file; a null file is a Cancel.
	 */
	static Thread choose(final File dir, final String file)
	{
		Thread t = new Thread()
		{
			public void run()
			{
				try
				{
					FileDialog d = showing(FileDialog.class);
					// The trailing separator matches the form the tests later expect in mc_dir_l.
					d.setDirectory(dir.getPath() + File.separator);
					d.setFile(file);
					// Hiding the dialog ends its modal wait, so the thread that showed it resumes
					// with the directory and file set here.
					d.setVisible(false);
				}
				catch (InterruptedException e)
				{
				}
			}
		};
		t.setDaemon(true);
		t.start();
		return t;
	}

	static Modder start()
	{
		Modder m = new Modder();
		m.setVisible(true);
		m.pack();
		return m;
	}

	/**
	 * Picks mod as the mod file and writes the new jar.
	 */
	static void writeNew(Modder m, File mod)
	{
		// The chooser thread must be running before the click, because the label's listener opens
		// the modal FileDialog and blocks until it is answered.
		choose(mod.getParentFile(), mod.getName());
		click(m.newmod);
		press(m, "Write to new jar");
	}

	@Test(timeout = 20000)
	public void firstStartBacksUpTheJarOnceAfterTheMessage() throws Exception
	{
		// Without a backup this is the first-start case; the Answer waits before start() because
		// its message dialog blocks start().
		backup.delete();
		Answer msg = new Answer(ErrDialog.class, "Dismiss");
		Modder first = start();
		assertTrue(msg.said().startsWith("No backup of original minecraft.jar found."));
		assertArrayEquals(bytes(live), bytes(backup));
		assertEquals("mojang-minecraft.jar", first.minecraft_backup.getText());

		// a later start finds the backup and leaves it alone
		byte[] saved = bytes(backup);
		// Changing the live jar after the backup exists shows that a later start does not recopy
		// it.
		jar(live, "a.class", "updated a");
		Modder m = start();
		assertArrayEquals(saved, bytes(backup));
		assertEquals(bin.getPath() + File.separator, m.mc_dir_l.getText());
		assertEquals("minecraft.jar", m.minecraftjar.getText());
	}

	@Test(timeout = 20000)
	public void choosingSourceAndModFollowsTheChoice() throws Exception
	{
		Modder m = start();
		// Writing stays disabled until a mod file is chosen.
		assertFalse(m.write_new.isEnabled());

		// a cancelled mod choice keeps the label and the button off
		choose(bin, null);
		click(m.newmod);
		assertEquals("[New ModFile]", m.newmod.getText());
		assertFalse(m.write_new.isEnabled());

		File other = home.newFolder("other");
		jar(new File(other, "old.jar"), "a.class", "old a");
		// Choosing a source jar elsewhere updates both the jar and directory labels, yet alone
		// still leaves writing disabled.
		choose(other, "old.jar");
		click(m.minecraftjar);
		assertEquals("old.jar", m.minecraftjar.getText());
		assertEquals(other.getPath() + File.separator, m.mc_dir_l.getText());
		assertFalse(m.write_new.isEnabled());

		File mod = home.newFile("mod.zip");
		jar(mod, "c.class", "mod c");
		choose(home.getRoot(), "mod.zip");
		click(m.newmod);
		// A chosen mod shows its full path, while the source jar label shows only the file name.
		assertEquals(mod.getPath(), m.newmod.getText());
		assertTrue(m.write_new.isEnabled());
	}

	@Test(timeout = 20000)
	public void writeMergesModOverOriginalWithoutItsMetaInf() throws Exception
	{
		File mod = home.newFile("mod.jar");
		jar(mod, "a.class", "mod a", "META-INF/mod.txt", "mod meta", "c.class", "mod c");
		Modder m = start();
		writeNew(m, mod);

		// The mod's a.class replaces the original, b.class is kept, c.class is added, and of
		// META-INF only the mod's entry remains, so the original manifest is gone.
		TreeMap<String, String> expected = new TreeMap<String, String>();
		expected.put("a.class", "mod a");
		expected.put("b.class", "orig b");
		expected.put("c.class", "mod c");
		expected.put("META-INF/mod.txt", "mod meta");
		// With no output name set by the test, the result lands in bin as newminecraft.jar.
		assertEquals(expected, entries(new File(bin, "newminecraft.jar")));
		assertTrue(m.copy_to_live.isEnabled());
		assertTrue(m.copy_to_src.isEnabled());
	}

	@Test(timeout = 20000)
	public void writeOverTheSourceJarIsRefused() throws Exception
	{
		File mod = home.newFile("mod.jar");
		jar(mod, "c.class", "mod c");
		byte[] saved = bytes(live);
		Modder m = start();
		// Naming the output after the source jar triggers the conflict refusal.
		m.newjar_l.setText("minecraft.jar");
		Answer msg = new Answer(ErrDialog.class, "Dismiss");
		writeNew(m, mod);
		assertTrue(msg.said().endsWith("Filename conflict"));
		// After the refusal the live jar keeps its bytes and both copy buttons stay disabled.
		assertArrayEquals(saved, bytes(live));
		assertFalse(m.copy_to_live.isEnabled());
		assertFalse(m.copy_to_src.isEnabled());
	}

	@Test(timeout = 20000)
	public void copyNewJarToLiveAndToSource() throws Exception
	{
		File mod = home.newFile("mod.jar");
		jar(mod, "c.class", "mod c");
		// A separate source jar tells copy-to-source apart from copy-to-live.
		File src = new File(bin, "other.jar");
		jar(src, "a.class", "other a");
		Modder m = start();
		choose(bin, "other.jar");
		click(m.minecraftjar);
		writeNew(m, mod);
		File newjar = new File(bin, "newminecraft.jar");

		press(m, "Copy new to source jar");
		assertArrayEquals(bytes(newjar), bytes(src));
		// Copying to the source leaves the live jar without the mod's c.class.
		assertFalse(entries(live).containsKey("c.class"));

		press(m, "Copy new to minecraft.jar");
		assertArrayEquals(bytes(newjar), bytes(live));
	}

	@Test(timeout = 20000)
	public void unmoddedCopyRestoresBacksUpOrCancels() throws Exception
	{
		byte[] pristine = bytes(backup);
		byte[] modded = bytes(live);
		Modder m = start();

		// Each choice is registered before the press that opens its dialog; Cancel must change
		// neither jar.
		new Answer(ChoicesDialog.class, "Cancel");
		press(m, "Unmodded Copy");
		assertArrayEquals(pristine, bytes(backup));
		assertArrayEquals(modded, bytes(live));

		new Answer(ChoicesDialog.class, "Restore");
		// Restore then shows a message dialog, so a second Answer waits for it.
		Answer msg = new Answer(ErrDialog.class, "Dismiss");
		press(m, "Unmodded Copy");
		assertTrue(msg.said().endsWith("was successful"));
		assertArrayEquals(pristine, bytes(live));

		jar(live, "a.class", "new client a");
		byte[] client = bytes(live);
		new Answer(ChoicesDialog.class, "Backup");
		msg = new Answer(ErrDialog.class, "Dismiss");
		press(m, "Unmodded Copy");
		// Called only to wait until the message is dismissed before checking the backup.
		msg.said();
		assertArrayEquals(client, bytes(backup));
	}

	@Test(timeout = 20000)
	public void aboutShowsHidesAndShowsAgain() throws Exception
	{
		Modder m = start();
		// The About item is the first item of the first menu.
		MenuItem about = m.getMenuBar().getMenu(0).getItem(0);
		pick(about);
		About win = m.aboutwin;
		assertTrue(win.isVisible());
		press(win, "dismiss");
		assertFalse(win.isVisible());
		pick(about);
		// A second pick reuses the same About window rather than building a new one.
		assertSame(win, m.aboutwin);
		assertTrue(win.isVisible());
	}
}
