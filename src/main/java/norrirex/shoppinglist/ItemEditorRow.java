/*
 * Builds one editor row for a list item: a narrow color strip, the name field, a comment field, an
 * editable unit combo box and a main-item check box, all placed with a grid bag layout. showItem
 * copies a ListItem's name, original text, unit type and refuse flag into the widgets, and
 * applyItem writes them back. The check box is the inverse of the refuse flag in both directions.
 * Arrow-key movement between the three text editors goes through a KeyNavigator, and only Tab and
 * Shift-Tab move focus.
 */
package norrirex.shoppinglist;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import java.text.NumberFormat;
import java.util.Collections;
import java.util.Locale;

import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.text.JTextComponent;

/** 
 * A editor panel for an item.
 */
public class ItemEditorRow extends GridBagPanel
{

	private static final ImageIcon infoIcon =
		UiUtil.loadSizedIcon("info.png", 16, 14);
	private JTextField itemField;
	private JTextField commentField;
	private JCheckBox mainCheckBox;
	private JComboBox unitBox;
	private FixedWidthPanel colorPanel;
	/**
	 * Preferred width reported by getPreferredSize; the height still comes from the layout.
	 */
	private int width;
	private Color background = new Color(230, 230, 230);
	private Color fieldColor = Color.white;
	private ListItem item;
	/**
	 * Copied from the constructor's wide flag. When set, setFieldsOpaque keeps the color strip
	 * opaque whatever flag it is given.
	 */
	boolean editable;
	KeyNavigator layout = new KeyNavigator();
	private String unitText = "";
	private String selectedId = "-1";
	private static NumberFormat numberFormat;

	static {
		// The English locale fixes '.' as the decimal separator, with at most three fraction
		// digits and no grouping. Example: 1234.5678 formats as 1234.568.
		numberFormat = NumberFormat.getNumberInstance(Locale.ENGLISH);
		numberFormat.setMinimumFractionDigits(0);
		numberFormat.setMaximumFractionDigits(3);
		numberFormat.setGroupingUsed(false);
	}

	public ItemEditorRow(
		String itemText,
		String comment,
		boolean refine,
		int width,
		boolean wide,
		boolean showColor,
		Color editorColor,
		boolean hideMain)
	{

		setOpaque(false);
		this.width = width;
		// editable must be set, and colorPanel created, before setFieldsOpaque runs two lines
		// later, since that method reads both.
		editable = wide;
		colorPanel = new FixedWidthPanel(5, editorColor);
		setFieldsOpaque(showColor);

		itemField = new LimitedTextField2(itemText, 200);
		itemField.setFocusable(wide);
		itemField.setToolTipText(
			ShoppingList.getLocalizedString("itemTextFieldTip"));
		commentField = new JTextField(comment);
		commentField.setFocusable(wide);
		commentField.setToolTipText(
			ShoppingList.getLocalizedString("defaultCommentTextFieldTip"));

		unitBox =
			new FixedWidthComboBox(
				new String[] {
					"WEIGHT",
					"VOLUME",
					"NO_UNIT_DEFINED" },
				90);
		unitBox.setToolTipText(
			ShoppingList.getLocalizedString("itemSLUnitFieldTip"));
		((JComponent) unitBox.getEditor().getEditorComponent()).setToolTipText(
			ShoppingList.getLocalizedString("itemSLUnitFieldTip"));
		unitBox.setBackground(fieldColor);
		// Editable so any unit string can be typed, not only the three listed entries.
		unitBox.setEditable(true);

		mainCheckBox = new FixedWidthCheckBox("", 40);
		mainCheckBox.setFocusable(wide);
		// Starts as the opposite of refine, so a refining item starts unchecked.
		mainCheckBox.setSelected(!refine);
		mainCheckBox.setToolTipText(
			ShoppingList.getLocalizedString("isMainCheckBoxTip"));
		mainCheckBox.setVisible(!hideMain);

		int row = 0;
		
		addComponentAnchored(colorPanel, row++, 0, 1, 1, 0, 0, 0, 0, 
				GridBagConstraints.BOTH,GridBagConstraints.NORTH);
		addComponentAnchored(itemField, row++, 0, 1, 1, 0, 0, 0, 0, 
			GridBagConstraints.NONE,GridBagConstraints.NORTH);
		addComponentAnchored(commentField, row++, 0, 1, 1, 0, 0, 1, 1, 
			GridBagConstraints.HORIZONTAL,GridBagConstraints.NORTH);
		addComponentAnchored(unitBox, row++, 0, 1, 1, 0, 0, 0, 0, 
			GridBagConstraints.NONE,GridBagConstraints.NORTH);
		addComponentAnchored(mainCheckBox, row++, 0, 1, 1, 0, 0, 0, 0, 
			GridBagConstraints.NONE,GridBagConstraints.EAST);

		// Indexes 0 to 2 give the KeyNavigator each editor's position. The unit box is bound
		// through its editor component because that is the part that receives key presses.
		layout.bindNavigation(itemField, 0);
		layout.bindNavigation(commentField, 1);
		layout.bindNavigation(
			(JComponent) unitBox.getEditor().getEditorComponent(),
			2);

		// Replaces the default traversal key sets with plain Tab forward and Shift-Tab backward.
		setFocusTraversalKeys(
			KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS,
			Collections.singleton(
				KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0)));
		setFocusTraversalKeys(
			KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS,
			Collections.singleton(
				KeyStroke.getKeyStroke(KeyEvent.VK_TAB, KeyEvent.SHIFT_MASK)));
	}

	public void setWidth(int width)
	{
		this.width = width;
		revalidate();
	}

	public KeyNavigator getLayout4()
	{
		return layout;
	}

	public void showItem(ListItem d)
	{
		item = d;

		// Ids below 100000 get a read-only name; ids of 100000 and above can be renamed. Example:
		// id 99999 is locked, 100000 is editable.
		if (d.getId() < 100000)
		{
			itemField.setEditable(false);
		} else
		{
			itemField.setEditable(true);
		}

		setItemText(d.getName());
		setCommentText(d.getOriginalText());
		setUnitText(d.getUnitType());
		setMainSelected(!d.isRefuse());
	}

	public void applyItem(ListItem d)
	{
		d.setName(getItemText());
		d.setOriginalText(getCommentText());
		d.setUnitType(getUnitText());
		d.setRefuse(!isMainSelected());
	}

	public Dimension getPreferredSize()
	{
		return new Dimension(width, super.getPreferredSize().height);
	}

	public boolean isMainSelected()
	{
		return mainCheckBox.isSelected();
	}

	public void setMainSelected(boolean flag)
	{
		mainCheckBox.setSelected(flag);
	}

	public String getItemText()
	{
		return itemField.getText();
	}

	public void setItemText(String str)
	{
		itemField.setText(str);
	}

	public String getCommentText()
	{
		return commentField.getText();
	}

	public void setCommentText(String str)
	{
		commentField.setText(str);
	}

	public String getUnitText()
	{
		// Reads the editor text rather than the selected item, so typed text that was never
		// committed is still returned.
		return ((JTextComponent) unitBox.getEditor().getEditorComponent()).getText();
	}

	public void setUnitText(String id)
	{
		// Sets both the selection and the editor text, so the visible text matches even when id is
		// not one of the three entries.
		unitBox.setSelectedItem(id);
		((JTextComponent) unitBox.getEditor().getEditorComponent()).setText(
			id);

	}

	public void setFieldsOpaque(boolean flag)
	{
		colorPanel.setOpaque(flag || editable);
	}

	/**
	 * @param b
	 */
	public void setMainHidden(boolean b)
	{
		// Revalidates so the layout reclaims or restores the check box's space.
		mainCheckBox.setVisible(!b);
		revalidate();
	}

}
