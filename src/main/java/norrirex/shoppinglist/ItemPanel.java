package norrirex.shoppinglist;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;

import javax.swing.JTextField;

/**
 * A row of the favorites tree: the name in a 200 pixel column,
 * the URL in the rest of the width. Editable rows are used by the cell editor.
 */
public class ItemPanel extends GridBagPanel {
	private JTextField nameField;
	private JTextField valueField;
	private Color selectedColor;
	private int width;

	public ItemPanel(String name, String value, Color selectedColor, int width, boolean editable) {
		super();
		this.selectedColor = selectedColor;
		this.width = width;
		nameField = new JTextField(name) {
			public Dimension getPreferredSize() {
				return new Dimension(200, super.getPreferredSize().height);
			}
		};
		valueField = new JTextField(value);
		nameField.setEditable(editable);
		valueField.setEditable(editable);
		if (!editable) {
			nameField.setBorder(null);
			valueField.setBorder(null);
		}
		addComponent(nameField, 0, 0, 1, 1, 0, 0, 0.0, 1.0, GridBagConstraints.BOTH);
		addComponent(valueField, 1, 0, 1, 1, 0, 0, 1.0, 1.0, GridBagConstraints.BOTH);
		setSelectedState(false);
	}

	public Dimension getPreferredSize() {
		return new Dimension(width, super.getPreferredSize().height);
	}

	/** shows the name and value of the pair */
	public void setPair(NameValuePair pair) {
		nameField.setText(pair.getName());
		valueField.setText(pair.getValue());
	}

	/** writes the edited name and value into the pair */
	public void storeItem(NameValuePair pair) {
		pair.setName(nameField.getText());
		pair.setValue(valueField.getText());
	}

	public void setSelectedState(boolean selected) {
		Color color = selected ? selectedColor : Color.white;
		setBackground(color);
		nameField.setBackground(color);
		valueField.setBackground(color);
	}
}
