/*
 * Services the main window offers other code: messages, errors, opening links, saving, resetting
 * and sizing.
 */
package norrirex.shoppinglist;

import java.awt.Dimension;
import java.net.URL;

public interface MainView
{
	void showError(String message);
	void showMessage(String message);
	void openUrl(URL url);
	void save();
	void reset();
	Dimension getPreferredSize2();
}
