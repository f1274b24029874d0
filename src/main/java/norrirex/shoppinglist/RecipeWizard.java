/*
 * Modal dialog where the user types or pastes recipe text. OK hands the text to a RecipeWriter,
 * which fills the given Recipe in place. Cancel, Escape or the menu-shortcut W key close the
 * dialog without touching the recipe.
 */
package norrirex.shoppinglist;

import java.awt.GridBagConstraints;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Locale;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;

public class RecipeWizard extends JDialog {
  
  JTextArea textArea;
  Recipe recipe;
  boolean saved = false;

  public RecipeWizard(Recipe recipe, Locale locale) {
    super((JFrame)null, ShoppingList.getLocalizedString("recipeWizardTitle"), true);
    this.recipe = recipe;
    this.buildUi(locale);
  }

  private void buildUi(Locale locale) {
    // Key codes 87 and 27 are VK_W and VK_ESCAPE. Input map 2 is WHEN_IN_FOCUSED_WINDOW, so both
    // keys fire "close" wherever focus is inside the dialog.
    KeyStroke closeKey = KeyStroke.getKeyStroke(87, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());
    ((JComponent)this.getContentPane()).getInputMap(2).put(closeKey, "close");
    KeyStroke escapeKey = KeyStroke.getKeyStroke(27, 0);
    ((JComponent)this.getContentPane()).getInputMap(2).put(escapeKey, "close");
    ((JComponent)this.getContentPane()).getActionMap().put("close", new AbstractAction() {
       private final RecipeWizard dialog;
      {
        this.dialog = RecipeWizard.this;
      }

      public void actionPerformed(ActionEvent event) {
        this.dialog.dispose();
      }
    });
    this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    JToolBar toolBar = new JToolBar();
    toolBar.setFloatable(false);
    toolBar.setBackground(ShoppingList.getMenuBarColor());
    JButton okButton = UiUtil.createIconButton(UiUtil.loadIcon("quitSave.png"), ShoppingList.getLocalizedString("OKButton"));
    okButton.addActionListener(new ActionListener() {
       private final RecipeWizard dialog;
      {
        this.dialog = RecipeWizard.this;
      }

      public void actionPerformed(ActionEvent event) {
        // Reads the text before dispose. The recipe then gets the default locale before a writer
        // for that same locale imports the text, applies defaults and finishes the recipe.
        String text = this.dialog.textArea.getText();
        this.dialog.dispose();
        Locale locale = ShoppingList.getDefaultLocale();
        this.dialog.recipe.setLocale(locale);
        RecipeWriter writer = RecipeWriter.create(locale);
        writer.importText(this.dialog.recipe, text);
        writer.applyDefaults(this.dialog.recipe, writer.getDefaults(), true);
        writer.finishRecipe(this.dialog.recipe);
      }
    });
    toolBar.add(okButton);
    JButton cancelButton = UiUtil.createIconButton(UiUtil.loadIcon("quitCancel.png"), ShoppingList.getLocalizedString("cancelButton"));
    // Only closes the dialog; the recipe is left as it was.
    cancelButton.addActionListener(new WindowCloser(this));
    toolBar.add(cancelButton);
    this.getContentPane().add(toolBar, "North");
    this.textArea = new JTextArea("");
    this.textArea.setLineWrap(true);
    this.textArea.setWrapStyleWord(true);
    GridBagPanel panel = new GridBagPanel();
    panel.addComponent(new JLabel(ShoppingList.getLocalizedString("recipeWizardInputRecipePrompt")), 0, 0, 1, 1, 5, 5, 1.0, 0.0, GridBagConstraints.HORIZONTAL);
    JScrollPane scrollPane = new JScrollPane(this.textArea);
    scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    panel.addComponent(scrollPane, 0, 1, 1, 1, 5, 5, 1.0, 1.0, GridBagConstraints.BOTH);
    this.getContentPane().add(panel, "Center");
    this.setSize(600, 500);
    Point center = ShoppingList.getScreenCenter();
    // Centres the 600x500 dialog on the point from getScreenCenter; e.g. a centre of (800,450)
    // puts the top-left corner at (500,200).
    this.setLocation(center.x - this.getSize().width / 2, center.y - this.getSize().height / 2);
    this.textArea.setCaretPosition(0);
    this.textArea.requestFocus();
  }
}
