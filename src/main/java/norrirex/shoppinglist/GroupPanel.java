package norrirex.shoppinglist;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;

import javax.swing.JCheckBox;
import javax.swing.JTextField;

/**
 * A group panel contains the following components:
 * <ol>
 * <li>A color block in the group's color.</li>
 * <li>A text field to display the group name.</li>
 * <li>A check box showing the inverse of the node's <i>done</i> status.</li>
 * </ol>
 */
public class GroupPanel extends GridBagPanel
{
    
    private JTextField textField; // To edit the text
    private JCheckBox checkBox; // Shows the inverse of the node's done status
    private FixedWidthPanel colorBlock; // To display the color for the group
    private int width; // The width of the rendering area
    /**
     * Set once in the constructor. It also decides whether the text field and check box can take
     * focus.
     */
    boolean keepColor; // Whether or not to allow the color even during editing
    Color color; // What color to make the panel (if keepColor) or the color to show when selected
    /**
     * Each panel owns its own navigator, bound to its text field in the constructor.
     */
    KeyNavigator fieldGroup = new KeyNavigator(); // The key navigator
    
    /**
     * Construct a new instance of this object and initialize it.
     * @param str The node name.
     * @param tSt The node "done" status; the check box is selected when this is <tt>false</tt>.
     * @param inset The inset used when adding the inner panel.
     * @param panelWidth The preferred width of the panel.
     * @param keepCol Whether or not to display the background color during editing. This value is used
     * to initialize <tt>keepColor</tt>. It also makes the text field and check box focusable.
     * @param highlight Whether or not the panel starts highlighted.
     * @param col The color for the panel.
     * @param menuRenderer Whether or not this renderer is a menu renderer. If so, don't even show
     * the check box.
     */
    public GroupPanel (String str, boolean tSt, int inset, int panelWidth, boolean keepCol, boolean highlight, Color col, boolean menuRenderer)
    {
        width = panelWidth;
        keepColor = keepCol;
        color = col;
        // The panel is transparent so the parent's background shows through. Only the color block
        // and the text field paint their own color.
        setOpaque (false);

        GridBagPanel fieldPanel = new GridBagPanel(); // The panel to which we add the fields
        fieldPanel.setOpaque (false);
        
        // This 5-pixel strip shows its color only while opaque, which setHighlighted controls.
        colorBlock = new FixedWidthPanel(5, col); // 5 pixels wide so we can see it
        fieldPanel.addComponent (colorBlock, 0, 0, 1, 1, 0, 0, 0.0, 0.0, GridBagConstraints.BOTH);
        
        // Build the text field in the standard way.
        textField = new JTextField (""); // To edit the text
        // When keepCol is false, neither the field nor the check box can take keyboard focus.
        textField.setFocusable (keepCol); // Only show as text editable if this is to perform that function
        textField.setToolTipText (ShoppingList.getLocalizedString("groupTextFieldTip"));
        fieldPanel.addComponent (textField, 1, 0, 1, 1, 0, 0, 1.0, 1.0, GridBagConstraints.BOTH);
        
        checkBox = new FixedWidthCheckBox("", 40); // Width = 40; To match items panel.
        checkBox.setFocusable(keepCol); // Only make it accessible if this is to perform that function
        // The check box is inverted: checked means not done. loadFrom and saveTo apply the same
        // inversion in both directions.
        checkBox.setSelected (!tSt); // The node's logical state
        checkBox.setOpaque (false);
        checkBox.setToolTipText (ShoppingList.getLocalizedString("isMainCheckBoxTip"));
        checkBox.setVisible(!menuRenderer); // No point in showing this on the window
        // A fill of 0 is GridBagConstraints.NONE, so the box keeps its fixed width and hugs the
        // east edge.
        fieldPanel.addComponentAnchored (checkBox,  2, 0, 1, 1, 0, 0, 0.0, 0.0, 0,  GridBagConstraints.EAST);
        
        addComponentWithInsets (fieldPanel, 0, 1, 1, 1, 0, 0, inset, 0, 1.0, 1.0, GridBagConstraints.BOTH);
        // This must run after colorBlock and textField are created, because setHighlighted uses
        // both.
        setHighlighted (highlight);

        fieldGroup.bindNavigation (textField, 0); // Only the group TF
    } // End Constructor

    /**
     * Set the preferred panel width. The content of the text field does not change
     * the preferred width of the panel.
     * @param w The width that the panel prefers.
     */
    public void setWidth(int w)
    {
        width = w;
        // revalidate() is needed because getPreferredSize reads width, and the parent must lay out
        // again to pick up the change.
        revalidate(); // Make sure the new width works on the parent
    } // End setWidth method

    /**
     * Returns the group key navigator.
     * @return The group key navigator.
     */
    public KeyNavigator getFieldGroup() {
        return fieldGroup;
    }

    // Get the preferred size of the window. We need to do this since, if the text field contents
    // change, the panel could try to enlarge infinitely.
    /**
     * Returns the preferred size of the panel. This implementation ignores any preferred text
     * field widths and uses the current value stored in <tt>width</tt>.
     * @return The preferred size of the panel.
     */
    public Dimension getPreferredSize ()
    {
        // The width comes from the width field, not the layout, so typing into the field never
        // widens the panel. The height still follows the layout.
        return new Dimension(width, super.getPreferredSize().height);
    } // End getPreferredSize method

    /**
     * Reload the panel with the logical state of the <tt>GroupNode</tt> -- its name and its done status.
     * @param node The <tt>GroupNode</tt> with which to load the components in the panel.
     */
    public void loadFrom(GroupNode node)
    {
        setText (node.getName());
        // Not done means checked.
        setChecked (!node.isDone());
    } // End loadFrom method

    /**
     * Save the panel properties back to <tt>node</tt>.
     * @param node The node we use to save the properties of the panel. This method changes <tt>node</tt>'s name
     * and its <i>done</i> status.
     */
    public void saveTo(GroupNode node)
    {
        node.setName(getText());
        // Checked means not done, the reverse of loadFrom.
        node.setDone(!isChecked());
    } // End saveTo method

    /**
     * Return the value displayed by the panel's text field.
     * @return The text displayed by the panel's text field.
     */
    public String getText()
    {
        return textField.getText();
    }

    /**
     * Set the value displayed by the panel's text field.
     * @param text The text to display.
     */
    public void setText (String text)
    {
        textField.setText(text);
    }

    /**
     * Return the value of the panel's <tt>JCheckBox</tt>.
     * @return Whether or not the check box is checked.
     */
    public boolean isChecked()
    {
        return checkBox.isSelected();
    }

    /**
     * Set the value of the panel's check box.
     * @param isMain <tt>true</tt> if we want to check the check box, <tt>false</tt> to un check it.
     */
    public void setChecked (boolean isMain)
    {
        checkBox.setSelected (isMain);
    }
            
    /**
     * Specifies whether or not the panel is highlighted. The color block is opaque when the panel is
     * highlighted or <tt>keepColor</tt> is set. The text field gets the panel color only when the
     * panel is highlighted and <tt>keepColor</tt> is not set; otherwise it is white.
     * @param isSelected Is this panel current in a state where it will display highlighted?
     */
    public void setHighlighted (boolean isSelected)
    {
        // The block is opaque if either flag is set. The field takes the panel color only when
        // highlighted and keepColor is false, for example highlight=true with keepColor=false. All
        // other combinations give white.
        colorBlock.setOpaque (isSelected || keepColor); // Always show, or only show when selected
        // Only color in the text field if it is selected and keepColor is off
        if (isSelected && !keepColor) textField.setBackground (color); // First determine the row color
        else textField.setBackground (Color.WHITE); // or default
    }
    
    /**
     * Set the visibility of the <tt>checkBox</tt> component.
     * @param hideIt Whether or not to hide the check box. If <tt>true</tt>, the component is hidden.
     */
    public void setCheckBoxVisible(boolean hideIt)
    {
        // The parameter is inverted: true hides the box. revalidate() runs because the box's
        // visibility changes the row's layout.
        checkBox.setVisible(!hideIt);
        this.revalidate();
    } // End called to setCheckBoxVisible
    
} // End class GroupPanel
