package norrirex.shoppinglist;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * A row with a check box, a quantity field, a unit label and a note field
 * for one shopping list item.
 *
 */
public class IngredientRow3 extends GridBagPanel
    implements InventoryListener
{

    /**check box showing the item's name*/
    private FixedWidthCheckBox checkBox;

    /**unit label*/
    private JLabel label;

    /**quantity field*/
    private JTextField valueField;

    /**note field*/
    private JTextField nameField;

    /**the numberFormat instance used to format and parse quantity fields*/
    private static NumberFormat numberFormat = null;

    private Color defaultForeground;


    /**attributes for rendering list items*/
    private Font plainFont;
    private Font boldFont;

    private int width;

    /**how far the column is indented*/
    private int indent = 0;

    /**for comparison with the edited value*/
    private double originalValue;

    /**used for notifying listeners of user input*/
    private Vector listeners;

    /**navigation between and among recipe rows*/
    KeyNavigator tabOrder;

    /**the item being edited, if any*/
    private ShoppingListItem ingredient = null;

    /**
     * Creates a new row with the specified check box text, quantity, unit
     * label text, note, check state and width.
     *
     */
    public IngredientRow3(String uncheckedLabel, double value, String checkedLabel, String note, boolean checked, int width)
    {
        listeners = new Vector();
        tabOrder = new KeyNavigator();

        this.width = width;

        setOpaque(false);

        // Shared by all rows and created on the first construction. English locale gives '.'
        // decimals whatever the default locale; no grouping, up to 3 decimals, e.g. 1234.56789 is
        // shown as "1234.568".
        if (numberFormat == null)
        {
            numberFormat = NumberFormat.getNumberInstance(Locale.ENGLISH);
            numberFormat.setMinimumFractionDigits(0);
            numberFormat.setMaximumFractionDigits(3);
            numberFormat.setGroupingUsed(false);
            }

        //create checkbox with minimum width
        checkBox = new FixedWidthCheckBox(uncheckedLabel, 200);

        //store canonical fonts
        plainFont = checkBox.getFont();
        // Bold marks items with a custom match, see itemAdded.
        boldFont = plainFont.deriveFont(Font.BOLD);

        checkBox.setSelected(checked);
        checkBox.setOpaque(false);
        checkBox.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent event)
                {
                    // Listeners receive the row's current ingredient, which stays null until
                    // itemAdded runs.
                    fireCheckChanged(checkBox.isSelected());
                }
                });

        // Captured before any setTextColor call, so it is the check box's initial color and the
        // one restored later.
        defaultForeground = checkBox.getForeground();

        //valueField field
        this.originalValue = value;
        valueField = new LimitedTextField2(numberFormat.format(value), 60);
        valueField.setHorizontalAlignment(JTextField.RIGHT);
        valueField.setInputVerifier(new NumberInputVerifier());

        //if value is 0, display a blank field
        if (value == 0)
        {
            // Zero is shown as a blank field; getValue maps a blank field back to 0.
            valueField.setText("");
            }

        label = new FixedWidthLabel(checkedLabel, 70);
        nameField = new JTextField(note);

        //set field positions within the panel
        addComponent(checkBox, 0, 0, 1, 1, 0, 0, 0.0, 0.0, GridBagConstraints.BOTH);
        addComponent(valueField, 1, 0, 1, 1, 0, 0, 0.0, 0.0, GridBagConstraints.BOTH);
        addComponent(label, 2, 0, 1, 1, 0, 0, 0.0, 0.0, GridBagConstraints.BOTH);
        addComponent(nameField, 3, 0, 1, 1, 0, 0, 1.0, 0.0, GridBagConstraints.BOTH);

        // Tab indices 0 and 1 are the ones onRowSelected passes to focusComponent.
        tabOrder.bindNavigation(valueField, 0);
        tabOrder.bindNavigation(nameField, 1);
    }//constructor



    //listener methods


    /**
     * Adds a listener to receive notice of check and value changes
     */
    public void addListener(EditListener listener)
    {
        //only add listener once
        if (!listeners.contains(listener))
        {
            // A duplicate is ignored, so each listener is notified once per event.
            listeners.add(listener);
            }
        }


    /**
     * Notifies listeners that the check box state was changed
     */
    public void fireCheckChanged(boolean active)
    {
        Enumeration elements = listeners.elements();
        while (elements.hasMoreElements())
        {
            ((EditListener) elements.nextElement()).onCheckChanged(ingredient, active);
            }
        }


    /**
     * Notifies listeners that the quantity was changed
     */
    public void fireValueChanged(double newValue)
    {
        Enumeration elements = listeners.elements();
        while (elements.hasMoreElements())
        {
            ((EditListener) elements.nextElement()).onValueChanged(ingredient, newValue);
            }
        }


    /**
     * @return adjusted preferred size
     */
    public Dimension getPreferredSize()
    {
        // All three sizes fix the width at width minus indent, e.g. 500 and 20 give 480; only the
        // height follows the layout.
        return new Dimension(width-indent, super.getPreferredSize().height);
        }


    /**
     * @return adjusted minimum size
     */
    public Dimension getMinimumSize()
    {
        return new Dimension(width-indent, super.getMinimumSize().height);
        }


    /**
     * @return adjusted maximum size
     */
    public Dimension getMaximumSize()
    {
        return new Dimension(width-indent, super.getMaximumSize().height);
        }

    
    /**
     * Sets the indent and narrows the check box accordingly
     */
    public void onRowChanged(int indent)
    {
        this.indent = indent;

        // 200 is the check box width set in the constructor, so an indent of 20 gives 180 and rows
        // stay aligned on the right.
        checkBox.setWidth(200-indent);

        }

    
    /**@return the keyboard navigator for this row*/
    public KeyNavigator getTabOrder()
    {
        return tabOrder;
    }

    /**
     * Focuses the field at the given tab index
     */
    public void onRowSelected(int tab)
    {

        tabOrder.focusComponent(tab);

        }


//InventoryListener methods

    /**
     * Loads the item's field values into this row
     * @param item the ShoppingListItem whose fields should be displayed
     */
    public void itemAdded(ShoppingListItem item)
    {
        ingredient = item;

        if (item.isMissing())
            {
                // Missing items show their display name; all others show their substitute's name.
                setCheckText(item.getDisplayName());
            }
        else
        {
            setCheckText(item.getSubstitute().getName());
            }

        //show missing items in their own color
        if (item.isMissing())
        {
            setTextColor(ShoppingListItem.RED);
        }
        //color green if source unit is unknown
        else if (!item.hasSourceUnit())
        {
            setTextColor(ShoppingListItem.GREEN);
            }
        else if (!item.hasQuantity())
            {
            setTextColor(ShoppingListItem.BLUE);
            }
        else
        {
            setTextColor(defaultForeground);
            }

        if (item.hasCustomMatch())
        {
            checkBox.setFont(boldFont);
            // A custom match overrides the red, green or blue color chosen above.
            setTextColor(defaultForeground);
            }
        else
        {
            checkBox.setFont(plainFont);
            }
        
        setLabelText(item.getUnit());
        setChecked(item.isShowInPlan());
        // setValue also resets originalValue, so later getValue calls compare against this loaded
        // amount.
        setValue(item.getScaledAmount());
        setNote(item.getSuffixText());
        }

    //unused methods:
    public void onEnabledChanged(boolean enabled){}

    /**
     * Saves the field values back to the ShoppingListItem
     */
    public void itemRemoved(ShoppingListItem item)
    {
        // getValue may notify listeners through fireValueChanged before the amount is written
        // back.
        item.setShowInPlan(isChecked());
        item.setScaledAmount(getValue());
        item.setSuffixText(getNote());
        }



//convenience methods


    /**
     * Sets the text color of all fields
     *
     * @param color the color to use
     */
    public void setTextColor(Color color)
    {
        checkBox.setForeground(color);
        valueField.setForeground(color);
        label.setForeground(color);
        nameField.setForeground(color);
        }

    /**
     * Sets the check box text
     */
    public void setCheckText(String text)
    {
        checkBox.setText(text);
        }

    /**@return whether checked box is selected*/
    public boolean isChecked()
    {
        return checkBox.isSelected();
        }

    /**@param checked whether the check box is selected*/
    public void setChecked(boolean checked)
    {
        checkBox.setSelected(checked);
        }

    /**@return the quantity entered in the value field, or 0 if the field has
    nothing in it; an invalid entry is reset to the previous value*/
    public double getValue()
    {

        if (valueField.getText().equals(""))
            {
            return 0;
            }
        else
            {
            try
                {
                // parse reads only the leading number, so "2.5kg" yields 2.5 and text after the
                // number is ignored.
                double d = numberFormat.parse(valueField.getText()).doubleValue();

                // originalValue is not updated here, so each call with a changed value notifies
                // listeners again.
                if (d != originalValue)
                {
                    fireValueChanged(d);
                }

                return d;
                }
            catch (ParseException ex)
                {
                //if user entered an invalid value, reset value
                setValue(originalValue);
                // setValue above restores the last loaded text; selecting it lets the user type
                // over it.
                valueField.selectAll();

                return originalValue;
                }
            }//parse field

        }//getValue


    /**@param value the quantity to display in the value field*/
    public void setValue(double value)
    {
        this.originalValue = value;

        if (value == 0)
            {
            valueField.setText("");
            }
        else
            {
            valueField.setText(numberFormat.format(value));
            }

        }


    /**@param text the text to display in the unit label*/
    public void setLabelText(String text)
    {
        label.setText(text);
        }


    /**@return the text of the note field*/
    public String getNote()
    {
        return nameField.getText();
        }


    public void setNote(String note)
    {
        nameField.setText(note);
        }
       

}//IngredientRow3
