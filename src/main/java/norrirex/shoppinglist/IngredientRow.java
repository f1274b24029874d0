/*
 * Shows one shopping-list item as a single grid row of editable fields. itemAdded copies an item
 * into the fields and remembers it. itemRemoved writes the edited fields back to that item,
 * converting the quantity when the unit changes and both units carry a weight. The weight button
 * opens a dialog that stores a pending weight in the row; the item receives it only in
 * itemRemoved. Actions from the unit box, and every close of the weight dialog, are passed on to
 * the registered ActionListeners through fireAction.
 */
package norrirex.shoppinglist;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

/** A row of fields showing an ingredient's name, amount, unit and note,
    together with a button for defining its weight and a cooked marker.
    The fields are laid out in grid columns.
*/
public class IngredientRow
		extends GridBagPanel implements InventoryListener, ActionListener {
	/**
	 * One format is shared by all rows. It uses the English locale, so the decimal separator is
	 * always a dot. It has no grouping and at most three fraction digits: 1234.5 shows as "1234.5"
	 * and 0.12345 as "0.123".
	 */
	private static NumberFormat numberFormat = NumberFormat.getNumberInstance(Locale.ENGLISH);
	private static final ImageIcon weightIcon;
    private FixedWidthPanel colorSwatch;
    private JCheckBox nameCheckBox;
    private JTextField amountField;
    private JComboBox unitBox;
    private JTextField noteField;
    private JCheckBox extraCheckBox;
    private JButton weightButton;
    private JLabel cookedLabel;
    private Color defaultColor;
    private int width;
    /**
     * Subtracted from width in getPreferredSize, and set through onRowChanged.
     */
    private int indent = 0;
    
    /**
     * The last amount set on the row; getAmount falls back to it when the field text cannot be
     * parsed.
     */
    private double amount;
    private boolean hasUnits;
    /**
     * True when the weight dialog produced a value that itemRemoved should write to the item.
     * itemAdded resets it, and a parse failure in the dialog clears it.
     */
    private boolean weightSet;
    private ShoppingListItem ingredient = null;
    private Vector listeners = new Vector();  // <ActionListener>
    KeyNavigator gridHelper = new KeyNavigator();
	/**
	 * The amount entered in the dialog multiplied by getWeightFor of the unit chosen there.
	 */
	private float weightValue;
    private Font boldFont;
    private Font plainFont;

    static {
        numberFormat.setMinimumFractionDigits(0);
        numberFormat.setMaximumFractionDigits(3);
        numberFormat.setGroupingUsed(false);
        weightIcon = UiUtil.loadSizedIcon("weight.png", 18, 15);
    }

	public IngredientRow(String name, double amount, String unit, String note,
                              boolean showInList, Color swatchColor, int width, boolean hasUnits) {
		this.width = width;
		this.hasUnits = hasUnits;
		setOpaque(false);
        colorSwatch = new FixedWidthPanel(5, swatchColor);
		nameCheckBox = new FixedWidthCheckBox(name, 200);
		plainFont = nameCheckBox.getFont();
		boldFont = plainFont.deriveFont(Font.BOLD);
        defaultColor = nameCheckBox.getForeground();
		nameCheckBox.setSelected(showInList);
        this.amount = amount;
		amountField = new LimitedTextField2(numberFormat.format(amount), 60);
        amountField.setHorizontalAlignment(JTextField.RIGHT);
        amountField.setInputVerifier(new NumberInputVerifier());
		// Component.setFocusable does not exist before Java 1.4, so on 1.3 focusability is forced
		// by overriding isFocusable instead.
		if (System.getProperty("java.specification.version").equals("1.3"))
	       unitBox = new FixedWidthComboBox(new Vector(), 90) {
	               public boolean isFocusable () { return true; }
	       };
		else {
	       unitBox = new FixedWidthComboBox(new Vector(), 90);
	       unitBox.setFocusable(true);
		}
        unitBox.setToolTipText(ShoppingList.getLocalizedString("editableCBBTip"));
        ((JComponent)unitBox.getEditor().getEditorComponent()).setToolTipText(ShoppingList.getLocalizedString("editableCBBTip"));
        unitBox.setEditable(true);
        // The row listens to its own unit box, and actionPerformed relays each event to the row's
        // listeners.
        unitBox.addActionListener(this);
		noteField = new JTextField(note);
        // create the weight button
        weightButton = UiUtil.createIconTooltipButton(weightIcon, null, null);
        weightButton.setMargin(new Insets(0, 5, 0, 5)); // narrower, tighter button
        weightButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	GridBagPanel panel = new GridBagPanel();
            	int line = 0;
            	String msg = ShoppingList.getLocalizedString("unknownPrompt");
            	// This relies on itemAdded having already stored an item in this row.
            	ShoppingListItem in = IngredientRow.getIngredientOf(IngredientRow.this);
            	// A computed weight of 0 counts as unknown, so the prompt shows the "unknown" text
            	// instead of a gram figure.
            	if  (in.getComputedWeight() != 0)
            		  				 msg =
            				IngredientRow.getNumberFormat().format(in.getComputedWeight()) +
            		                 ShoppingList.getLocalizedString("gramUnit");
            	msg = ShoppingList.getLocalizedString("currentWeightGramPrompt")
            			+ msg;
            	panel.addComponent(new JLabel(msg, JLabel.CENTER),
            			0, line++, 3, 1, 0, 5, 0, 0, GridBagConstraints.HORIZONTAL);
            	// The left side reads the unit currently typed in the row's unit editor, which may
            	// differ from the item's stored unit.
            	panel.addComponent(new JLabel("1 " + getUnit() + " = "),
            			0, line, 1, 1, 0, 0, 0, 0, GridBagConstraints.HORIZONTAL);
            	LimitedTextField2 amount = new LimitedTextField2("1", 60);
            	amount.setInputVerifier(new NumberInputVerifier());
            	panel.addComponent(amount,
            			1, line, 1, 1, 0, 0, 0, 0, GridBagConstraints.HORIZONTAL);
            	JComboBox unitBox = new JComboBox(in.getUnitOptions() );
            	unitBox.setEditable(false);
            	panel.addComponent(unitBox,
            			2, line++, 1, 1, 0, 0, 1, 0, GridBagConstraints.HORIZONTAL);
            	if (JOptionPane.showConfirmDialog(
            	    null, panel,
		            ShoppingList.getLocalizedString("defineWeightTitle"),
		            JOptionPane.OK_CANCEL_OPTION) ==
		            JOptionPane.OK_OPTION) {
			       final String string = amount.getText().trim();
		           // Empty input still marks the weight as set, with value 0, so itemRemoved
		           // writes 0 to the item.
		           if (string.equals("")) {
		        	   setWeightValue(IngredientRow.this, 0);
		           	   setWeightSet(IngredientRow.this, true);
		           } else {
			           try { // get quantity
			               // NumberFormat.parse reads a leading number and ignores trailing text,
			               // so "2abc" gives 2. If getWeightFor returns 100 for the chosen unit,
			               // entering 2 stores 200.
			               float value = getNumberFormat().parse(string).floatValue()*in.getWeightFor((String)unitBox.getSelectedItem());
			        	   setWeightValue(IngredientRow.this, value);
			           	   setWeightSet(IngredientRow.this, true);
						}
						catch (ParseException pe) {
		                    // Only text that does not start with a number gets here. weightValue
		                    // is left as it was, but nothing will be written.
		                    setWeightSet(IngredientRow.this, false);
						}
		           }
	            }
                // This runs whether the dialog was confirmed or cancelled.
                fireAction(e);
            }
        });
        // shows the cooked state
        cookedLabel = new FixedWidthLabel("", 50);
        extraCheckBox = new FixedWidthCheckBox("", 25);
        // The box starts selected until itemAdded sets it from the item's isCountable.
        extraCheckBox.setSelected(true);
		// lay out the columns
        addComponent(colorSwatch,    0, 0, 1, 1, 0, 0, 0, 0, GridBagConstraints.BOTH);
        addComponent(nameCheckBox,   1, 0, 1, 1, 0, 0, 0, 0, GridBagConstraints.BOTH);
        addComponent(amountField,    2, 0, 1, 1, 0, 0, 0, 0, GridBagConstraints.BOTH);
        addComponent(unitBox,        3, 0, 1, 1, 0, 0, 0, 0, GridBagConstraints.BOTH);
        addComponent(noteField,      4, 0, 1, 1, 0, 0, 1, 0, GridBagConstraints.BOTH);
        addComponent(extraCheckBox,  5, 0, 1, 1, 0, 0, 0, 0, GridBagConstraints.NONE);
        addComponent(weightButton,   6, 0, 1, 1, 0, 0, 0, 0, GridBagConstraints.NONE);
        addComponent(cookedLabel,    7, 0, 1, 1, 0, 0, 0, 0, GridBagConstraints.NONE);
        // for navigation within an editable box
        if (hasUnits) {
		    gridHelper.bindNavigation(amountField, 0);
		    gridHelper.bindNavigation((JComponent)unitBox.getEditor().getEditorComponent(), 1);
		    gridHelper.bindNavigation(noteField, 2);
        }
	}
	
    public void onRowSelected(int col) {
        gridHelper.focusComponent(col);
    }
	
    public Dimension getPreferredSize() {
        // The width shrinks by the current indent, while the height comes from the layout.
        return new Dimension(width-indent, super.getPreferredSize().height);
    }

    public void onRowChanged(int indent) {
        this.indent = indent;
    }

    public void addListener(ActionListener listener) {
    	listeners.add(listener);
    }
    
    /**
     * Listeners are called in the order they were added.
     */
    public void fireAction(ActionEvent e) {
		Enumeration l = listeners.elements();
    	while (l.hasMoreElements()) ((ActionListener)l.nextElement()).actionPerformed(e);
    }

    public KeyNavigator getLayout2 () {
    	return gridHelper;
    }

    public void itemAdded(ShoppingListItem ingredient) {
        this.ingredient = ingredient;
        weightSet = false;
		// A missing item is shown in red, an item without a quantity in blue, and any other item
		// in the default foreground color.
		if (ingredient.isMissing()) setTextColor(ShoppingListItem.RED);
		else if (!ingredient.hasQuantity()) setTextColor(ShoppingListItem.BLUE);
        else setTextColor(defaultColor);
        // display customized match in bold font
		if (ingredient.hasCustomMatch()) nameCheckBox.setFont(boldFont);
		else nameCheckBox.setFont(plainFont);
		// A missing item has no resolved ingredient to name, so its display name is shown instead.
		if (ingredient.isMissing()) setItemName(ingredient.getDisplayName());
		else setItemName(ingredient.getIngredient().getName());
        if (hasUnits) {
    		// On Java 1.3 the option list is padded with 15 empty entries.
    		if (System.getProperty("java.specification.version").equals("1.3")) {
    		    Vector options = new Vector(Arrays.asList(ingredient.getUnitOptions()));
    			for (int i=0; i<15; ++i) options.add(""); // pad with empty entries
    		    unitBox.setModel(new DefaultComboBoxModel(options));
    		}
   		    else unitBox.setModel(new DefaultComboBoxModel(ingredient.getUnitOptions()));
        }
        setUnit(ingredient.getUnit());
        setChecked(ingredient.isShowInList());
        // setAmount shows 0 as an empty field.
        setAmount(ingredient.getQuantity());
        setNote(ingredient.getPreparedNote());
        setCooked(ingredient.isCooked());
        setExtra(ingredient.isCountable());
    }

	public void onEnabledChanged(boolean enabled) {
        colorSwatch.setOpaque(enabled);
    }

    /**
     * The values are written in this order because the old unit and weight must be read before
     * setUnit replaces them.
     */
    public void itemRemoved(ShoppingListItem ingredient) {
        ingredient.setShowInList(isChecked());
        ingredient.setShowInPlan(isChecked());
        ingredient.setQuantity(getAmount());
        String oldUnit = ingredient.getUnit();
        boolean hadWeight = ingredient.hasWeight();
        float oldWeight = ingredient.getComputedWeight();
        ingredient.setUnit(getUnit());
        // The pending weight is applied after setUnit, so it belongs to the newly chosen unit.
        if (weightSet)  ingredient.setComputedWeight(weightValue);
        // When the unit changes and both units have a weight, the quantity is rescaled by the
        // weight ratio. For example, 4 of a 50 g unit switched to a 200 g unit becomes 4 × 50 /
        // 200 = 1.
        if (!ingredient.getUnit().equals(oldUnit) && hadWeight && ingredient.hasWeight()) {
			ingredient.setQuantity(ingredient.getQuantity() * oldWeight
					/ ingredient.getComputedWeight());
		}
        ingredient.setPreparedNote(getNote());
        ingredient.setCountable(isExtra());
    }

    public void setTextColor(Color color) {
        nameCheckBox.setForeground(color);
        amountField.setForeground(color);
        unitBox.setForeground(color);
        noteField.setForeground(color);
    }
    
    public void setItemName(String name) {
        nameCheckBox.setText(name);
    }
    
    public boolean isChecked() {
		return nameCheckBox.isSelected();
	}

    public void setChecked(boolean showInList) {
		nameCheckBox.setSelected(showInList);
	}

    /**
     * An empty field means 0. Text that starts with a number parses, so "3x" gives 3. Any other
     * text restores the last amount and selects it, so the user can retype.
     */
    public double getAmount() {
        if (amountField.getText().equals("")) return 0;
        try { return numberFormat.parse(amountField.getText()).doubleValue(); }
        catch (ParseException e) {
           setAmount(amount);
           amountField.selectAll();
           return amount;
        }
    }

    public void setAmount(double amount) {
        this.amount = amount;
        // Zero is shown as blank, which getAmount reads back as 0.
        if (amount == 0) amountField.setText("");
        else amountField.setText(numberFormat.format(amount));
    }
    
    public String getUnit() {
    	// The editor's item is read, not the selected item, so typed text that has not been
    	// committed is included.
    	return (String)unitBox.getEditor().getItem();
    }

    public void setUnit(String unit) {
		// Both the selection and the editor text are set, so the unit shows even when it is not
		// among the options.
		unitBox.setSelectedItem(unit);
		unitBox.getEditor().setItem(unit);
    }
    
    public String getNote() {
    	return noteField.getText();
    }

    public void setNote(String note) {
        noteField.setText(note);
    }

    public void setCooked(boolean cooked) {
    	// The leading space separates the text from the weight button.
    	if (cooked) cookedLabel.setText(" " + ShoppingList.getLocalizedString("cookedState"));
        else cookedLabel.setText("");
    }

    public boolean isExtra() {
        return extraCheckBox.isSelected();
    }
    
    public void setExtra(boolean countable) {
        extraCheckBox.setSelected(countable);
    }

	public void actionPerformed(ActionEvent e) {
		fireAction(e);		
	}

	/**
	 * These static helpers give the anonymous weight-button listener access to the row's private
	 * fields. The setters return the value they store.
	 */
	static ShoppingListItem getIngredientOf(IngredientRow row) {
		return row.ingredient;
	}

	static NumberFormat getNumberFormat() {
		return numberFormat;
	}

	static float setWeightValue(IngredientRow row, float f) {
		row.weightValue = f;
		return f;
	}

	static boolean setWeightSet(IngredientRow row, boolean b) {
		row.weightSet = b;
		return b;
	}
}
