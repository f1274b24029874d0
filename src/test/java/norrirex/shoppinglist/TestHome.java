package norrirex.shoppinglist;

import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/** What the test classes share: a fresh program folder, the server stand-in, the Swing thread. */
class TestHome {

	/** Makes a fresh folder and points user.dir at it, before any program class reads it. */
	static File create(String name) {
		try {
			File home = Files.createTempDirectory(name).toFile();
			// The absolute path is stored, so later relative lookups do not depend on the old
			// working directory.
			System.setProperty("user.dir", home.getAbsolutePath());
			return home;
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** Starts a stand-in and points the program's HTTP proxy at it. */
	static Process startStandIn() throws IOException {
		return startStandIn(null);
	}

	/** The same, with a number registered with the stand-in (none if null). */
	static Process startStandIn(String registered) throws IOException {
		// basedir must name the project root, and python3 must be on the path. The argument 0 asks
		// the script for any free port.
		String script = new File(System.getProperty("basedir"), "stubs/server.py").getPath();
		Process p = (registered == null ? new ProcessBuilder("python3", script, "0")
				: new ProcessBuilder("python3", script, "--registered", registered, "0")).redirectError(ProcessBuilder.Redirect.INHERIT).start();
		// The first output line must announce the address. The port is the text after its last
		// colon.
		String first = new BufferedReader(new InputStreamReader(p.getInputStream())).readLine();
		assertTrue(first, first != null && first.startsWith("listening on 127.0.0.1:"));
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", first.substring(first.lastIndexOf(':') + 1));
		return p;
	}

	/**
	 * Runs c on the Swing thread and waits for it to finish. Whatever c throws is rethrown in the
	 * caller: exceptions as they are, anything else as an Error.
	 */
	static Object edt(final Callable c) throws Exception {
		final Object[] result = new Object[1];
		final Throwable[] error = new Throwable[1];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				try {
					result[0] = c.call();
				} catch (Throwable e) {
					error[0] = e;
				}
			}
		});
		if (error[0] instanceof Exception) throw (Exception) error[0];
		if (error[0] != null) throw (Error) error[0];
		return result[0];
	}

	/** Waits (bounded) for a showing option pane. */
	static JOptionPane waitForOptionPane() throws Exception {
		return (JOptionPane) waitFor(JOptionPane.class, null);
	}

	/** Waits (bounded) for a component of the type (a button with the text, if given) in a showing dialog. */
	static Component waitFor(final Class type, final String text) throws Exception {
		// Tries up to 100 times, 100 ms apart, so about 10 seconds.
		for (int i = 0; i < 100; i++) {
			Component found = (Component) edt(new Callable() {
				public Object call() {
					Window[] windows = Window.getWindows();
					for (int w = 0; w < windows.length; w++) {
						// Only showing dialogs are searched, so a hidden dialog that was closed
						// earlier is never matched.
						if (windows[w] instanceof JDialog && windows[w].isShowing()) {
							Component c = find(windows[w], type, text);
							if (c != null) return c;
						}
					}
					return null;
				}
			});
			if (found != null) return found;
			Thread.sleep(100);
		}
		throw new AssertionError("no dialog shows " + type.getName() + " " + text);
	}

	/** Clicks the button once it shows, later on the Swing thread (a modal dialog it opens blocks). */
	static void press(String text) throws Exception {
		final AbstractButton button = (AbstractButton) waitFor(AbstractButton.class, text);
		// A modal dialog opened by the click would block the Swing call, so the click runs later
		// and press returns at once.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				button.doClick();
			}
		});
	}

	/** Answers the next option pane with the value; gives its message (the text of a label). */
	static String answer(final Object value) throws Exception {
		final JOptionPane pane = waitForOptionPane();
		return (String) edt(new Callable() {
			public Object call() {
				Object message = pane.getMessage();
				pane.setValue(value);
				// A JLabel message gives its text. Any other message gives its string form.
				return message instanceof JLabel ? ((JLabel) message).getText() : String.valueOf(message);
			}
		});
	}

	static Component find(Component c, Class type) {
		return find(c, type, null);
	}

	static Component find(Component c, Class type, String text) {
		// When text is given, every component of the type must be a button, or the cast fails.
		if (type.isInstance(c) && (text == null || text.equals(((AbstractButton) c).getText()))) return c;
		if (c instanceof Container) {
			Component[] children = ((Container) c).getComponents();
			// Depth-first in component order, and the first match wins.
			for (int i = 0; i < children.length; i++) {
				Component found = find(children[i], type, text);
				if (found != null) return found;
			}
		}
		return null;
	}
}
