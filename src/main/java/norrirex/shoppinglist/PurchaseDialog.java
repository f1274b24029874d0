package norrirex.shoppinglist;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Provides a simplified popup dialog box which allows the user to
 * purchase the application.
 */
public class PurchaseDialog {

  /**
   * Opens a purchase prompt with the "not yet" button
   * as the decline button.
   *
   * @param message the message text
   */
  public static void showPurchaseNotice(String message) {
    PurchaseDialog.showPurchasePrompt(message,ShoppingList.getLocalizedString("notYetButton"));
  }

  /**
   * Opens a notice prompt which will call BuyNowAction.openBuyNowPage()
   * if and only if the user pushes the "Buy Now" button.
   *
   * @param message the message text
   * @param declineButton the "decline" button label
   */
  public static void showPurchasePrompt(String message, String declineButton) {
    int results = JOptionPane.showOptionDialog(
        null,
        new JLabel("<HTML>"+"<DIV style=\"width:400px\">"+message),null,
        JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE,
        null, new String[]{ShoppingList.getLocalizedString("buyNowButton"),declineButton} ,
        ShoppingList.getLocalizedString("buyNowButton"));
    if (results == JOptionPane.YES_OPTION)
      BuyNowAction.openBuyNowPage();
  }
}
