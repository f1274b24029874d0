/*
 * Starts the program through main in a per-test home and checks the main window, every tab and the
 * tip window. A default handler gathers uncaught exceptions, and a daemon thread disposes of any
 * dialog that shows, so start-up prompts cannot block the test. Tabs are selected one at a time on
 * the event thread, with an empty invokeAndWait after each selection before the panel and menu bar
 * are checked. The tip tests copy the tips file from the project folder given by basedir and reset
 * the preferences they change in finally.
 */
package norrirex.shoppinglist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Vector;
import java.util.concurrent.Callable;

import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** The program as a user starts it: the main window, its six tabs and their menus. */
public class ProgramStartTest {
	static final File HOME = TestHome.create("programstart");

	@Test
	public void mainOpensTheWindowAndEveryTabShowsItsContent() throws Exception {
		final Vector errors = new Vector();
		// Collects exceptions thrown on any thread, the event thread included, so they fail the
		// test at the end instead of only being printed.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread t, Throwable e) {
				errors.add(e);
			}
		});
		final Vector questions = new Vector();
		// Polls every 100 ms, records the title of each showing dialog and disposes of it; as a
		// daemon it cannot keep the JVM alive.
		Thread closer = new Thread() {
			public void run() {
				while (true) {
					Window[] windows = Window.getWindows();
					for (int i = 0; i < windows.length; i++) {
						if (windows[i] instanceof JDialog && windows[i].isShowing()) {
							questions.add(((JDialog) windows[i]).getTitle());
							windows[i].dispose();
						}
					}
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		};
		closer.setDaemon(true);
		closer.start();
		ShoppingList.main(new String[0]);
		// An empty task run with invokeAndWait returns only after the events queued before it have
		// run.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
			}
		});
		final ShoppingList window = ShoppingList.getInstance();
		assertTrue(window.isShowing());
		assertTrue(window.getTitle().startsWith(ShoppingList.menuAppName));
		final MainTabbedPane tabs = window.getMainTabbedPane();
		assertEquals(MainTabbedPane.getTabTitles().length, tabs.getTabCount());
		final JMenuBar[] bars = new JMenuBar[tabs.getTabCount()];
		for (int i = 0; i < tabs.getTabCount(); i++) {
			final int index = i;
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					tabs.setSelectedIndex(index);
					// The menu bar is read on the event thread right after the tab is selected.
					bars[index] = window.getJMenuBar();
				}
			});
			// A second empty task lets the events caused by the selection run before isShowing is
			// checked.
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
				}
			});
			assertTrue("tab " + i + " shows its panel", tabs.getComponentAt(i).isShowing());
			assertTrue("tab " + i + " has a menu bar", bars[i] != null && bars[i].getMenuCount() > 0);
			// Neighbouring tabs must use different menu bar instances.
			if (i > 0) assertNotSame("tab " + i + " has its own menu bar", bars[i - 1], bars[i]);
		}
		assertTrue("no error while the tabs open: " + errors, errors.isEmpty());
		// The start installs the template file under Templates in the home.
		assertTrue(new File(HOME, "Templates/T1.snctem").exists());
	}

	/** With the displayTipAtStart setting on, the start opens the tip window, as Help > Display tip does. */
	@Test
	public void startShowsTheTipWhenTheSettingIsOn() throws Exception {
		File tips = new File(HOME, "doc/en/tips.txt");
		tips.getParentFile().mkdirs();
		Files.copy(new File(System.getProperty("basedir"), "doc/en/tips.txt").toPath(), tips.toPath());
		ShoppingList.setPreference("displayTipAtStart", "true");
		try {
			ShoppingList.main(new String[0]);
			// Searches the open windows on the event thread for a showing TipWindow.
			TipWindow tip = (TipWindow) TestHome.edt(new Callable() {
				public Object call() {
					Window[] windows = Window.getWindows();
					for (int i = 0; i < windows.length; i++) {
						if (windows[i] instanceof TipWindow && windows[i].isShowing()) return windows[i];
					}
					return null;
				}
			});
			assertTrue("the tip window is open", tip != null);
			assertTrue(tip.tipText.getText().length() > 0);
			tip.dispose();
		} finally {
			ShoppingList.setPreference("displayTipAtStart", "false");
		}
	}

	/** A saved tip number past the end of the tips file does not hang the building of the tip window. */
	@Test(timeout = 60000)
	public void tipNumberPastTheEndOfTheFileDoesNotHang() throws Exception {
		final File tips = new File(HOME, "doc/en/tips.txt");
		tips.getParentFile().mkdirs();
		if (!tips.exists()) Files.copy(new File(System.getProperty("basedir"), "doc/en/tips.txt").toPath(), tips.toPath());
		// A tip number past the end of the file; the window is built on a daemon thread and joined
		// for up to 20 seconds, so a hang leaves that thread alive instead of blocking the test.
		ShoppingList.setPreference("nextTipNumber", "999");
		try {
			Thread build = new Thread() {
				public void run() {
					try {
						new TipWindow(new JFrame()).dispose();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			build.setDaemon(true);
			build.start();
			build.join(20000);
			assertTrue("the tip window is built", !build.isAlive());
		} finally {
			// Resets the tip number and deletes the copied tips file.
			ShoppingList.setPreference("nextTipNumber", "0");
			tips.delete();
		}
	}
}
