/*
 * Modal progress window with a bold message, a line for percentage text and a progress bar,
 * centred on the screen at a fixed 270 by 120 size. A maximum of -1 makes the bar indeterminate,
 * both at construction and through setMaximum, and setProgress is ignored while the bar is in that
 * state. Clicking the window's close button does nothing, so callers end it with close, which
 * hides and then disposes it.
 */
package norrirex.shoppinglist;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.Point;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JProgressBar;

public class ProgressDialog extends JDialog {

	String message;
	int maximum;

	JProgressBar progressBar;
	JLabel messageLabel;
	JLabel percentLabel;

	public ProgressDialog(JDialog parentDialog, String message, int maximum) {
		super(parentDialog, ShoppingList.getLocalizedString("progressTitle"), true);

		this.message = message;
		this.maximum = maximum;

		setResizable(false);

		buildLayout();
	}

	public ProgressDialog(JFrame parentFrame, String message, int maximum) {
		super(parentFrame, ShoppingList.getLocalizedString("progressTitle"), true);

		this.message = message;
		this.maximum = maximum;

		setResizable(false);

		buildLayout();
	}
	
	/**
	 * Both constructors call this after message and maximum are set, because it reads them to
	 * build the label and the bar.
	 */
	public void buildLayout() {
		// Create and configure the progress bar (indeterminate when the maximum is -1)
		if (maximum == -1) {
			progressBar = new JProgressBar();
			progressBar.setIndeterminate(true);
		}
		else {
			progressBar = new JProgressBar(0, maximum);
			progressBar.setIndeterminate(false);
		}

		progressBar.setStringPainted(false);

		messageLabel = new JLabel(message);
		messageLabel.setFont(messageLabel.getFont().deriveFont(Font.BOLD));
		
		percentLabel = new FixedWidthLabel("", 100);

		GridBagPanel contentPane = new GridBagPanel();
		contentPane.setOpaque(true);

		contentPane.addComponent(messageLabel, 0, 0, 1, 1, 10, 5, 0, 0, GridBagConstraints.HORIZONTAL);
		contentPane.addComponent(percentLabel, 0, 1, 1, 1, 10, 5, 1, 0, GridBagConstraints.HORIZONTAL);
		contentPane.addComponent(progressBar, 0, 2, 1, 1, 10, 5, 1, 0, GridBagConstraints.HORIZONTAL);

		getContentPane().add(contentPane, BorderLayout.CENTER);

		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		setSize(270, 120);
		
		Point screenCenter = ShoppingList.getScreenCenter();

		// Places the dialog's centre on the screen centre. setSize must come first, because the
		// offset is computed from getSize.
		setLocation(screenCenter.x - getSize().width / 2, screenCenter.y - getSize().height / 2);
	}

	public void setMaximum(int maximum) {
		this.maximum = maximum;
		
		if (maximum == -1) {
			progressBar.setIndeterminate(true);
		}
		else {
			progressBar.setIndeterminate(false);
			progressBar.setMaximum(maximum);
		}
	}

	public void setProgress(int value) {
		if (!progressBar.isIndeterminate()) {
			progressBar.setValue(value);
		}
	}

	public void setPercentText(String text) {
		percentLabel.setText(text);
	}

	/**
	 * Always false: nothing here lets the user cancel.
	 */
	public boolean isCancelled() {
		return false;
	}

	public void close() {
		hide();
		dispose();
	}
}
