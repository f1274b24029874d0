/*
 * Opens the purchase page, websiteUrl plus "/buy.html", in a browser, either on an action event or
 * through the static method directly. When runBrowserCommand reports failure, its captured error
 * text goes to standard error and the user sees a localized message.
 */
package norrirex.shoppinglist;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.StringWriter;

import javax.swing.JOptionPane;

/**
 * Opens the program's purchase page on the web site in the user's browser.
 */
public class BuyNowAction implements ActionListener {

	public void actionPerformed(ActionEvent e) {
		openBuyNowPage();
	}

	public static void openBuyNowPage() {
		StringWriter output = new StringWriter();
		StringWriter errors = new StringWriter();
		if (!UiUtil.runBrowserCommand(ShoppingList.websiteUrl + "/buy.html", output, errors)) {
			System.err.println(errors.toString());
			JOptionPane.showMessageDialog(null, ShoppingList.getLocalizedString("errorOpeningBrowserMss"));
		}
	}
}
