/*
 * Builds and shows a modal dialog around a list editor, which must also be a JComponent. The
 * editor fills a scroll pane in the center; above it sit a toolbar with add, remove, save and
 * cancel buttons and a read-only wrapped message. The constructor stores the editor and message,
 * then initialize() builds the content, sizes and centers the window and shows it, so the
 * constructor returns only after the dialog is disposed. Add and remove call stopEditing on the
 * editor before changing the list, and the save button closes the dialog only when editor.save()
 * succeeds.
 */
package norrirex.shoppinglist;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;

/**
 * Top-level window for table-like text list editing. To use it, create a ListEditor specific to
 * the edit task and pass it to this dialog.
 */
public class EditDialog
    extends JDialog
{

  protected JToolBar toolbar;

  protected JButton addButton, removeButton, cancelButton, okButton;

  protected ListEditor editor;

  protected String message;

  /** Create and show a new modal dialog for the specified editor.
    @param editor generator of table components to edit
    @param title name for this dialog
    @param message explanation about what and how to edit
    */
  public EditDialog(ListEditor editor, String title, String message)
  {
    // A null owner frame and true for modality; a modal dialog's show() blocks the calling thread
    // until the dialog is disposed.
    super((JFrame) null, title, true);
    this.editor = editor;
    this.message = message;
    // Must come after both assignments, since initialize() and buildToolbar() read editor and
    // message.
    initialize();
  }

  /** Create a minimal GUI and show it.
    */
  public void initialize()
  {
    //install Ctrl-W listener
    KeyStroke ctrlw = KeyStroke.getKeyStroke
      (KeyEvent.VK_W, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());
    ((JComponent)getContentPane()).getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
      .put (ctrlw, "close");

    //install Escape listener
    KeyStroke escape = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
    ((JComponent)getContentPane()).getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
      .put (escape, "close");

    ((JComponent)getContentPane()).getActionMap().put("close", new AbstractAction()
      {
        public void actionPerformed(ActionEvent event)
          {
            // Shared by Escape and the menu-shortcut W key; it disposes without calling
            // editor.save(), so edits are not saved.
            dispose();
          }
      });

    setDefaultCloseOperation(DISPOSE_ON_CLOSE);

    ((JComponent) editor).setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    // The casts here and above fail with ClassCastException for a ListEditor that is not a
    // JComponent.
    JScrollPane scrollPane = new JScrollPane((JComponent) editor);
    scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
    scrollPane.getViewport().setBackground(Color.WHITE);
    scrollPane.getViewport().setOpaque(true);
    // Requests a 400-pixel-high visible area at the editor's current width.
    scrollPane.getViewport().setExtentSize
      (new Dimension(((JComponent) editor).getWidth(), 400));
    getContentPane().add(scrollPane, BorderLayout.CENTER);
    // The toolbar and message are added before pack() so their sizes count in the packed dialog
    // size.
    buildToolbar();
    pack();
    Point point = ShoppingList.getScreenCenter();
    // Centers the packed dialog on the screen center point; e.g. center (960, 540) and size
    // 400x500 give location (760, 290).
    setLocation(point.x - getSize().width / 2, point.y - getSize().height / 2);
    // Blocks here while the modal dialog is open.
    show();
  }

  /** Build a toolbar with add, remove, cancel, ok buttons.
    */
  private void buildToolbar()
  {
    toolbar = new JToolBar();
    toolbar.setFloatable(false);
    toolbar.setBackground(ShoppingList.getMenuBarColor());

    addButton =
      UiUtil.createIconButton
      (UiUtil.loadIcon("add.png"),
       ShoppingList.getLocalizedString("addButton"));
    addButton.addActionListener
      (new ActionListener()
	{
	  public void actionPerformed(ActionEvent event)
            {
              // The editor's stopEditing runs before the list changes; the remove button keeps the
              // same order.
              editor.stopEditing();
              editor.addItem();
            }
	});

    removeButton =
      UiUtil.createIconButton
      (UiUtil.loadIcon("delete.png"),
       ShoppingList.getLocalizedString("removeButton"));
    removeButton.addActionListener
      (new ActionListener()
	{
	  public void actionPerformed(ActionEvent event)
            {
              editor.stopEditing();
              editor.removeItem();
            }
	});

    okButton =
      UiUtil.createIconButton
      (UiUtil.loadIcon("quitSave.png"),
       ShoppingList.getLocalizedString("OKButton"));
    okButton.addActionListener
      (new ActionListener()
	{
	  public void actionPerformed(ActionEvent event)
            {
              try {
                // dispose() runs only when save() returns normally; on IOException the dialog
                // stays open after the warning, so the user can retry or cancel.
                editor.save();
                dispose();
              }
              catch (IOException exception)
                {
                  exception.printStackTrace();
                  JOptionPane.showMessageDialog
                      (null,
                       ShoppingList.getLocalizedString("fileSaveFailedWarning"),
                       ShoppingList.getLocalizedString("fileSaveFailedTitle"),
                       JOptionPane.WARNING_MESSAGE);
                }
            }
	});

    cancelButton =
      UiUtil.createIconButton
      (UiUtil.loadIcon("quitCancel.png"),
       ShoppingList.getLocalizedString("cancelButton"));
    // Cancel never calls editor.save().
    cancelButton.addActionListener
      (new WindowCloser(this));

    toolbar.add(addButton);
    toolbar.add(removeButton);
    toolbar.addSeparator();
    toolbar.add(okButton);
    toolbar.add(cancelButton);

    GridBagPanel topPane = new GridBagPanel();
    topPane.setOpaque(false);
    topPane.addComponent(toolbar, 0, 0, 1, 1,
                           GridBagConstraints.NONE,
                           0,
                           1, 0,
                           GridBagConstraints.HORIZONTAL);

    // Non-editable and wrapping at word boundaries, so a long explanation breaks onto several
    // lines.
    JTextArea messageArea = new JTextArea(message);
    messageArea.setWrapStyleWord(true);
    messageArea.setLineWrap(true);
    messageArea.setEditable(false);
    messageArea.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    topPane.addComponent(messageArea, 0, 1, 1, 1,
                           GridBagConstraints.NONE,
                           0,
                           1, 0,
                           GridBagConstraints.HORIZONTAL);

    // The toolbar and message panel goes in the NORTH slot, above the scroll pane in CENTER.
    getContentPane().add(topPane, BorderLayout.NORTH);
  }
}
