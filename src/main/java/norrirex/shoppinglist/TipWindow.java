/*
 * Shows one tip at a time from the localized tips.txt under the working directory's doc folder.
 * The constructor opens the file and reads up to the line number stored in the "nextTipNumber"
 * preference; each show then reads the next non-blank line, wrapping to the start at end of file,
 * displays it and stores the reader's line number, so a later session continues after it. Escape,
 * the hide button and losing focus hide the window; the next button, also the default for Enter,
 * shows another tip.
 */
package norrirex.shoppinglist;

import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.nio.charset.Charset;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;

public class TipWindow extends JFrame {
	/**
	 * Kept open between shows; its line number is the position saved as the next tip.
	 */
	LineNumberReader tipReader;

	JTextArea tipText;

	Icon tipIcon;

	File tipsFile;

	JFrame owner;

	public TipWindow(JFrame p_Owner) throws IOException {
		super(ShoppingList.getLocalizedString("tip"));
		tipsFile = new File(System.getProperty("user.dir") + File.separator + "doc" + File.separator + ShoppingList.getLocalizedString("helpDirectory"), "tips.txt");
		owner = p_Owner;
		KeyStroke escapeKey = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
		((JComponent) getContentPane()).getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(escapeKey, "hideTip");
		((JComponent) getContentPane()).getActionMap().put("hideTip", new AbstractAction() {
			public void actionPerformed(ActionEvent p_Event) {
				hide();
			}
		});
		addWindowFocusListener(new WindowFocusListener() {
			public void windowGainedFocus(WindowEvent p_Event) {
			}

			public void windowLostFocus(WindowEvent p_Event) {
				hide();
			}
		});
		GridBagPanel contents = new GridBagPanel();
		tipIcon = UiUtil.loadScaledIcon("tip.png", 50);
		contents.addComponentAnchored(new IconLabel(tipIcon), 0, 0, 1, 1, 5, 5, 0, 0, GridBagConstraints.NONE, GridBagConstraints.NORTH);
		// Must exist before seekToSavedTip, which writes into it.
		tipText = new WrappingTextArea("", 300, true);
		tipText.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		seekToSavedTip();
		contents.addComponent(new JScrollPane(tipText), 1, 0, 2, 1, 5, 5, 1, 1, GridBagConstraints.BOTH);
		JButton hideButton = new JButton(ShoppingList.getLocalizedString("hideButton"));
		hideButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent p_Event) {
				hide();
			}
		});
		contents.addComponent(hideButton, 1, 1, 1, 1, 5, 5, 1, 0, GridBagConstraints.NONE);
		final JButton nextButton = new JButton(ShoppingList.getLocalizedString("nextTipButton"));
		nextButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent p_Event) {
				show();
			}
		});
		getRootPane().setDefaultButton(nextButton);
		contents.addComponent(nextButton, 2, 1, 1, 1, 5, 5, 1, 0, GridBagConstraints.NONE);
		getContentPane().add(contents);
		// E.g. an owner of 1000 by 600 puts the 400 by 200 window at (300, 200).
		setLocation((p_Owner.getWidth() - 400) / 2, (p_Owner.getHeight() - 200) / 2);
		setSize(400, 200);
	}

	private void seekToSavedTip() throws IOException {
		tipReader = new LineNumberReader(new InputStreamReader(new FileInputStream(tipsFile), Charset.forName("UTF-8")));
		int nextTip = Integer.parseInt(ShoppingList.getPreference("nextTipNumber"));
		while (tipReader.getLineNumber() != nextTip) {
			String line = tipReader.readLine();
			if (line == null) {
				break;
			}
			tipText.setText(line);
		}
	}

	/**
	 * The next button calls this too, so every show advances to a new tip; on IOException the
	 * trace is printed and the window is not shown.
	 */
	public void show() {
		try {
			tipText.setText(readNextTip());
			super.show();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private String readNextTip() throws IOException {
		String nextTip = "";
		while ((nextTip != null) && (nextTip.trim().equals(""))) {
			nextTip = tipReader.readLine();
			if (nextTip == null) {
				// wrap around to the first tip
				tipReader.close();
				tipReader = new LineNumberReader(new InputStreamReader(new FileInputStream(tipsFile), Charset.forName("UTF-8")));
				nextTip = tipReader.readLine();
			}
		}
		ShoppingList.setPreference("nextTipNumber", String.valueOf(tipReader.getLineNumber()));
		ShoppingList.savePreferences();
		return nextTip;
	}
}
