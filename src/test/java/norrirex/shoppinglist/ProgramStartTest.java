/*
 * Starts the program through ShoppingList.main in a home folder made by TestHome.create, and
 * checks the main window, each tab's menu bar, the tip window at start, the Browser tab's scroll
 * keys and redirects, and how a browser command's output is read. The tests share one ShoppingList
 * instance, and some of them call main only when getInstance returns null. Preferences and UiUtil
 * fields that a test changes are set back in finally blocks. Work on Swing components runs on the
 * event dispatch thread through invokeAndWait or TestHome.edt.
 */
package norrirex.shoppinglist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Vector;
import java.util.concurrent.Callable;

import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/** The program as a user starts it: the main window, its six tabs and their menus. */
public class ProgramStartTest {
	/**
	 * The tips file and long-output.sh are written here, and the first test expects the start to
	 * have made Templates/T1.snctem in this folder.
	 */
	static final File HOME = TestHome.create("programstart");

	@Test
	public void mainOpensTheWindowAndEveryTabShowsItsContent() throws Exception {
		// Filled by the default uncaught-exception handler, so an exception thrown on the event
		// thread while a tab opens fails the final assertion instead of only being printed.
		final Vector errors = new Vector();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread t, Throwable e) {
				errors.add(e);
			}
		});
		final Vector questions = new Vector();
		// Every 100 ms this thread records the title of each showing JDialog and disposes it, so a
		// question asked at start can't block the test; it stops only when interrupted.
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
		// As a daemon, the endless loop does not keep the JVM running after the tests.
		closer.setDaemon(true);
		closer.start();
		ShoppingList.main(new String[0]);
		// This empty task runs only after the events queued by main have run, so the window is
		// built and shown before the assertions.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
			}
		});
		final ShoppingList window = ShoppingList.getInstance();
		assertTrue(window.isShowing());
		assertTrue(window.getTitle().startsWith(ShoppingList.menuAppName));
		final MainTabbedPane tabs = window.getMainTabbedPane();
		assertEquals(MainTabbedPane.getTabTitles().length, tabs.getTabCount());
		// Selecting a tab swaps the window's menu bar, so the bar is read in the same event-thread
		// task right after the selection.
		final JMenuBar[] bars = new JMenuBar[tabs.getTabCount()];
		for (int i = 0; i < tabs.getTabCount(); i++) {
			final int index = i;
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					tabs.setSelectedIndex(index);
					bars[index] = window.getJMenuBar();
				}
			});
			// A second empty pass lets the events posted by the tab switch run before isShowing is
			// checked.
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
				}
			});
			assertTrue("tab " + i + " shows its panel", tabs.getComponentAt(i).isShowing());
			assertTrue("tab " + i + " has a menu bar", bars[i] != null && bars[i].getMenuCount() > 0);
			// Only neighbouring tabs are compared: with six tabs that is five comparisons.
			if (i > 0) assertNotSame("tab " + i + " has its own menu bar", bars[i - 1], bars[i]);
		}
		assertTrue("no error while the tabs open: " + errors, errors.isEmpty());
		assertTrue(new File(HOME, "Templates/T1.snctem").exists());
	}

	/** With the displayTipAtStart setting on, the start opens the tip window, as Help > Display tip does. */
	@Test
	public void startShowsTheTipWhenTheSettingIsOn() throws Exception {
		File tips = new File(HOME, "doc/en/tips.txt");
		tips.getParentFile().mkdirs();
		// The basedir property names the project folder, and the tips file is copied to the home
		// folder.
		Files.copy(new File(System.getProperty("basedir"), "doc/en/tips.txt").toPath(), tips.toPath());
		ShoppingList.setPreference("displayTipAtStart", "true");
		try {
			ShoppingList.main(new String[0]);
			// The result is null when no TipWindow is showing, and the next assertion then fails.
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
			// Reset so that a later start of main opens no tip window.
			ShoppingList.setPreference("displayTipAtStart", "false");
		}
	}

	/** In the Browser tab, Ctrl+Down scrolls the page down and Ctrl+Up scrolls it up. */
	@Test
	public void browserScrollKeysMoveThePageTheWayTheyName() throws Exception {
		if (ShoppingList.getInstance() == null) ShoppingList.main(new String[0]);
		final BrowserPanel browser = (BrowserPanel) TestHome.edt(new Callable() {
			public Object call() {
				MainTabbedPane tabs = ShoppingList.getInstance().getMainTabbedPane();
				// Index 5 is the sixth tab, the Browser.
				tabs.setSelectedIndex(5);
				return tabs.getComponentAt(5);
			}
		});
		int[] values = (int[]) TestHome.edt(new Callable() {
			public Object call() {
				BrowserPane page = (BrowserPane) TestHome.find(browser, BrowserPane.class);
				StringBuffer lines = new StringBuffer("<html><body>");
				// With 200 paragraphs the page is tall enough for a value of 1000 to leave room to
				// scroll both ways.
				for (int i = 0; i < 200; i++) lines.append("<p>line ").append(i).append("</p>");
				page.setContentType("text/html");
				page.setText(lines + "</body></html>");
				JScrollPane scroll = (JScrollPane) SwingUtilities.getAncestorOfClass(JScrollPane.class, page);
				// Layout must run first, or the scroll bar's maximum would not yet reflect the new
				// text and setValue(1000) could be clamped.
				browser.getTopLevelAncestor().validate();
				JScrollBar bar = scroll.getVerticalScrollBar();
				bar.setValue(1000);
				// The actions that the key bindings use are called directly, with a null event.
				browser.getActionMap().get("scrollDown").actionPerformed(null);
				int down = bar.getValue();
				// The first step up returns to about 1000, and the second ends below it.
				browser.getActionMap().get("scrollUp").actionPerformed(null);
				browser.getActionMap().get("scrollUp").actionPerformed(null);
				return new int[] { down, bar.getValue() };
			}
		});
		assertTrue("down from 1000: " + values[0], values[0] > 1000);
		assertTrue("up twice from there: " + values[1], values[1] < 1000);
	}

	/** The Browser tab follows a page that has moved to its new address. */
	@Test(timeout = 60000)
	public void browserFollowsAMovedPage() throws Exception {
		// Port 0 lets the system choose a free port, which is read back through getAddress when
		// the address is built.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				// The path /old answers 302 with Location /new, and any other path gets the new
				// page; "Moved" is shown only if the redirect is not followed.
				boolean moved = exchange.getRequestURI().getPath().equals("/old");
				byte[] body = (moved ? "<html><body>Moved</body></html>" : "<html><body>New page</body></html>").getBytes("UTF-8");
				if (moved) exchange.getResponseHeaders().add("Location", "/new");
				exchange.getResponseHeaders().add("Content-Type", "text/html");
				exchange.sendResponseHeaders(moved ? 302 : 200, body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			}
		});
		server.start();
		try {
			if (ShoppingList.getInstance() == null) ShoppingList.main(new String[0]);
			final String address = "http://127.0.0.1:" + server.getAddress().getPort() + "/old";
			final BrowserPane page = (BrowserPane) TestHome.edt(new Callable() {
				public Object call() {
					BrowserPanel browser = (BrowserPanel) ShoppingList.getInstance().getMainTabbedPane().getComponentAt(5);
					BrowserPane page = (BrowserPane) TestHome.find(browser, BrowserPane.class);
					page.navigateTo(address);
					return page;
				}
			});
			String text = "";
			// The loop polls up to 100 times at 100 ms, about 10 seconds, and stops early on
			// "Moved" so that the assertion message shows that text.
			for (int i = 0; i < 100 && !text.contains("New page") && !text.contains("Moved"); i++) {
				Thread.sleep(100);
				text = (String) TestHome.edt(new Callable() {
					public Object call() {
						return page.getText();
					}
				});
			}
			assertTrue(text, text.contains("New page"));
		} finally {
			server.stop(0);
		}
	}

	/** A saved tip number past the end of the tips file does not hang the building of the tip window. */
	@Test(timeout = 60000)
	public void tipNumberPastTheEndOfTheFileDoesNotHang() throws Exception {
		final File tips = new File(HOME, "doc/en/tips.txt");
		tips.getParentFile().mkdirs();
		if (!tips.exists()) Files.copy(new File(System.getProperty("basedir"), "doc/en/tips.txt").toPath(), tips.toPath());
		// 999 lies past the last tip in the copied file.
		ShoppingList.setPreference("nextTipNumber", "999");
		try {
			// The window is built on its own daemon thread, so a hang leaves the thread alive
			// after join(20000) instead of blocking the test.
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
			// The tips file is deleted after the tip number is set back.
			ShoppingList.setPreference("nextTipNumber", "0");
			tips.delete();
		}
	}

	/** A browser command that writes more than a pipe holds, on its output and its error output, is read to its end. */
	@Test(timeout = 20000)
	public void browserCommandWithLongOutputDoesNotHang() throws Exception {
		File page = new File(HOME, "long-output.sh");
		// The script prints 1 to 100000 on standard output and again on error output, 588,895
		// bytes each, far more than a pipe holds.
		Files.write(page.toPath(), "seq 100000; seq 100000 >&2\n".getBytes());
		String command = UiUtil.browserCommand, prefix = UiUtil.commandPrefix, suffix = UiUtil.commandSuffix;
		// With the command set to sh and an empty prefix and suffix, the file is run by the shell.
		UiUtil.browserCommand = "sh";
		UiUtil.commandPrefix = UiUtil.commandSuffix = "";
		try {
			StringWriter output = new StringWriter(), errors = new StringWriter();
			assertTrue(UiUtil.runFileCommand(page, output, errors));
			// Ending with the last number shows that the stream was read to its end.
			assertTrue(output.toString().endsWith("\n100000\n"));
			assertTrue(errors.toString().endsWith("\n100000\n"));
		} finally {
			// The static fields are restored so later tests use the real browser command.
			UiUtil.browserCommand = command;
			UiUtil.commandPrefix = prefix;
			UiUtil.commandSuffix = suffix;
		}
	}
}
