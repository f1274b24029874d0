/*
 * Fetches an update file from a server and compares the reply with two ShoppingList constants.
 * Unless it equals one of them or the response is blank, the message is shown through invokeLater,
 * so the dialog is built on the Swing event thread. The dialog offers update-now and not-yet
 * choices. Choosing update opens the update page in a browser, adding an optional tracking tag
 * and, for registered users, the URL-encoded registration number. Exceptions at either stage are
 * printed and go no further.
 */
package norrirex.shoppinglist;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringWriter;
import java.net.URLEncoder;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

class ShoppingList$13 implements Runnable {
  
  private final ShoppingList shoppingList;

  ShoppingList$13(ShoppingList shoppingList) {
    this.shoppingList = shoppingList;
  }

  public void run() {
    try {
      ServerConnection connection = new ServerConnection();
      String response = connection.get("http://www.shoppinglist.example/" + ShoppingList.updateFileName);
      // Equality is tested on the returned string, while blankness is tested on
      // connection.getResponse() after trimming.
      if (!response.equals(ShoppingList.menuProductName) && !response.equals(ShoppingList.productName341) && !connection.getResponse().trim().equals("")) {
        SwingUtilities.invokeLater(new Runnable() {
          private final ServerConnection fetcher;
          private final ShoppingList$13 owner;

          {
            // The captured connection supplies the message text shown in the dialog.
            this.owner = ShoppingList$13.this;
            this.fetcher = connection;
          }

          public void run() {
            try {
              String[] options = new String[] {ShoppingList.getLocalizedString("updateNowButton"), ShoppingList.getLocalizedString("notYetButton")};
              // Wraps the reply in a 400-pixel-wide HTML div so long text wraps. Option type 0 is
              // YES_NO_OPTION and message type 2 is WARNING_MESSAGE. Index 0, the update-now
              // button, is the only choice that proceeds.
              if (JOptionPane.showOptionDialog(null, new JLabel("<HTML><DIV style=\"width:400px\">" + this.fetcher.getResponse()), ShoppingList.getLocalizedString("messageFromServerTitle"), 0, 2, null, options, ShoppingList.getLocalizedString("updateNowButton")) == 0) {
                StringWriter output = new StringWriter();
                StringWriter errors = new StringWriter();
                BufferedReader reader = null;
                String trackParam = "";

                // Append the tracking tag from tag.txt, if any
                try {
                  reader = new BufferedReader(new FileReader(new File(System.getProperty("user.dir"), "tag.txt")));
                  // Only the first line of tag.txt in the working directory is read; if the file
                  // cannot be opened, the exception is printed and trackParam stays empty.
                  trackParam = reader.readLine();
                  reader.close();
                  if (!"".equals(trackParam)) {
                    trackParam = "track=" + trackParam + "&";
                  }
                } catch (Exception e) {
                  if (reader != null) {
                    try {
                      reader.close();
                    } catch (IOException closeError) {
                    }
                  }

                  e.printStackTrace();
                }

                // A present tag ends with '&', so regNum can follow directly; e.g. tag "abc" gives
                // "?track=abc&regNum=" plus the encoded number.
                String pageUrl = ShoppingList.websiteUrl + "/" + ShoppingList.updateNowPage + "?" + trackParam;
                boolean opened;
                if (ShoppingList.isRegistered()) {
                  opened = UiUtil.runBrowserCommand(pageUrl + "regNum=" + URLEncoder.encode(ShoppingList.getPreference("registrationNumber"), "UTF-8"), output, errors);
                } else {
                  opened = UiUtil.runBrowserCommand(pageUrl, output, errors);
                }

                // The error message appears only when the browser command failed and wrote
                // something to its error stream.
                if (!opened && !errors.toString().equals("")) {
                  System.err.println("Software update: error opening browser");
                  System.err.println(errors.toString());
                  JOptionPane.showMessageDialog(null, ShoppingList.getLocalizedString("errorOpeningBrowserMss"));
                }
              }
            } catch (Exception e) {
              e.printStackTrace();
            }

            System.out.println("Done check update dialog");
          }
        });
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    System.out.println("Done check update");
  }
}
