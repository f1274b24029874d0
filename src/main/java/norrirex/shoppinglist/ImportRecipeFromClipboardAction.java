/*
 * Menu action that takes the system clipboard's text and opens a TextImportDialog on it for the
 * cookbook panel. It beeps instead when the clipboard holds no text or cannot be read.
 */
package norrirex.shoppinglist;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.io.IOException;

import javax.swing.JFrame;

class ImportRecipeFromClipboardAction extends MenuAction {
  private final CookbookPanel cookbookPanel;
  
  public ImportRecipeFromClipboardAction(CookbookPanel cookbookPanel) {
    super(ShoppingList.getLocalizedString("importRecipeFromClipboardItem"));
    this.cookbookPanel = cookbookPanel;
  }
  
  public void actionPerformed(ActionEvent e) {
    try {
      // The cast holds because stringFlavor data is delivered as a String.
      String text = (String)Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
      new TextImportDialog(new JFrame(), this.cookbookPanel, text);
    } catch (UnsupportedFlavorException ex) {
      Toolkit.getDefaultToolkit().beep();
    } catch (IOException ex) {
      Toolkit.getDefaultToolkit().beep();
    }
  }
}
