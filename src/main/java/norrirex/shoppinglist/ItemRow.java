/*
 * Shows one ListItem as a single grid row of padding, check box, text field and info button, and
 * copies state between that row and the item. onItemAdded loads the item's name, text and merged
 * flag into the controls, and onItemRemoved writes the controls back into the item. Toggling the
 * check box enables or disables the text field and notifies the ChangeListeners in the listener
 * vector. A KeyNavigator bound to the text field handles focus moves.
 */
package norrirex.shoppinglist;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Provides a panel view for an individual list item:
 * a check box, a text field and an info button.
 * The text field is enabled while the check box
 * is selected and disabled otherwise.
 */
public class ItemRow extends GridBagPanel implements ItemListener, MenuListener {
  public static final Color rowBackground = ShoppingList.selectionColor;
  private static final ImageIcon infoIcon = UiUtil.loadSizedIcon("info.png",16,14);

  private JCheckBox checkBox;
  private JTextField textField;
  private FixedWidthPanel leftPad;
  private JButton infoButton;
  
  /**
   * Each entry receives the same ChangeEvent, sourced from this row, on every check-box toggle.
   */
  private Vector listeners;
  private ChangeEvent changeEvent;
  private int preferredWidth;
  /**
   * Null until onItemAdded runs; the info button passes whatever it holds to NutritionDialog.
   */
  private ListItem item;
  boolean editable;
  KeyNavigator model;

  public ItemRow(boolean merged, String label, String value, int preferredWidth, boolean editable) {
    super();
    model = new KeyNavigator();
    setOpaque(false);
    this.preferredWidth = preferredWidth;
    this.editable = editable;
    listeners = new Vector();
    changeEvent = new ChangeEvent(this);

    leftPad = new FixedWidthPanel(5,rowBackground);
    // setReadOnly reads editable and leftPad, so both must be assigned before this call.
    setReadOnly(merged);
    checkBox = new FixedWidthCheckBox(label,200);
    checkBox.setFocusable(editable);
    checkBox.setBackground(Color.WHITE);
    checkBox.setSelected(merged);
    // The listener is added after the initial setSelected. If it were added earlier,
    // itemStateChanged would run before textField exists.
    checkBox.addItemListener(this);
    checkBox.setOpaque(false);
    textField = new JTextField(value);
    textField.setFocusable(editable);
    textField.setBackground(Color.WHITE);
    textField.setOpaque(false);
    infoButton = UiUtil.createIconTooltipButton(
      infoIcon, null, null);
    infoButton.setMargin(new Insets(0,5,0,5));
    infoButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        new NutritionDialog(item,false);
      }
    });
    // The four components fill columns 0 to 3 of one row. Only the text field has weights of 1.0,
    // so it takes all extra space while the info button keeps its natural size.
    addComponentAnchored(leftPad,0,0,1,1,0,0,0.0,0.0,GridBagConstraints.BOTH,GridBagConstraints.NORTH);
    addComponentAnchored(checkBox,1,0,1,1,0,0,0.0,0.0,GridBagConstraints.BOTH,GridBagConstraints.NORTH);
    addComponentAnchored(textField,2,0,1,1,0,0,1.0,1.0,GridBagConstraints.BOTH,GridBagConstraints.NORTH);
    addComponent(infoButton,3,0,1,1,0,0,0.0,0.0,GridBagConstraints.NONE);
    // Binds the text field at index 0 of the navigator that setQuantity later moves focus through.
    model.bindNavigation(textField,0);
  }

  public KeyNavigator getModel() {
    return model;
  }
  
  protected void fireStateChanged() {
    Enumeration e = listeners.elements();
    while (e.hasMoreElements())
      ((ChangeListener)e.nextElement()).stateChanged(changeEvent);
  }

  public void itemStateChanged(ItemEvent e) {
    // Selecting enables the field, focuses it and selects its text so typing overwrites it;
    // deselecting disables it. Listeners are notified in both cases.
    if (e.getStateChange() == ItemEvent.SELECTED) {
      textField.setEnabled(true);
      textField.requestFocus();
      textField.selectAll();
    } else {
      textField.setEnabled(false);
    }
    fireStateChanged();
  }
  
  public void onItemAdded(ListItem item) {
    this.item = item;
    // setSelected fires itemStateChanged only when the state actually changes. setTextEnabled
    // afterwards sets the field's state either way.
    boolean selected = item.isMerged();
    setSelected(selected);
    setLabel(item.getName());
    setValue(item.getText());
    setTextEnabled(selected);
  }

  public void onItemRemoved(ListItem item) {
    // The inverse of onItemAdded: the current check state, label and text become the item's merged
    // flag, name and text.
    item.setMerged(isSelected());
    item.setName(getLabel());
    item.setText(getValue());
  }

  public void setTextEnabled(boolean enabled) {
    textField.setEnabled(enabled);
  }

  public void setPreferredWidth(int width) {
    // revalidate makes the new width take effect through getPreferredSize, whose height still
    // comes from the grid layout.
    preferredWidth = width;
    revalidate();    
  }

  public Dimension getPreferredSize() {
    return new Dimension(preferredWidth,super.getPreferredSize().height);
  }

  public boolean isSelected() {
    return checkBox.isSelected();
  }

  public void setSelected(boolean selected) {
    checkBox.setSelected(selected);
  }

  public String getLabel() {
    return checkBox.getText();
  }

  public void setLabel(String label) {
    checkBox.setText(label);
  }

  public String getValue() {
    return textField.getText();
  }

  public void setValue(String value) {
    textField.setText(value);
  }

  public void setBusy(boolean isBusy) {
  }

  public void setReadOnly(boolean readOnly) {
    // The pad paints its background only when the row is read-only or editable; otherwise it is
    // transparent.
    leftPad.setOpaque(readOnly || editable);
  }

  public void setQuantity(int qty) {
    model.focusComponent(qty);
  }
}
