/*
 * Builds an email form with recipient, subject, format and message fields, pre-filled from stored
 * preferences. The getters read the live widget state each time they are called; this class writes
 * nothing typed here back to the preferences.
 */
package norrirex.shoppinglist;

import java.awt.GridBagConstraints;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class EmailForm extends GridBagPanel {
	private JTextField subjectField;
	private JTextArea messageArea;
	private JRadioButton htmlButton;
	private JRadioButton plainTextButton;
	private JComboBox toCombo;
	public EmailForm() {
		super();
		buildUi();
	}
	private void buildUi() {
		// Each row index is taken from currentY and bumped after the row's last component, so each
		// label and its field share a row.
		int currentY = 0;
		addComponentWithInsets(new JLabel(ShoppingList.getLocalizedString("toPrompt"),JLabel.RIGHT),0,currentY,1,1,5,10,5,5,0,1,GridBagConstraints.BOTH);
		// The preset addresses come from one preference holding one address per line; the box is
		// editable so other addresses can be typed, and emailTo picks the first entry shown.
		toCombo = new JComboBox(UiUtil.splitOn(ShoppingList.getPreference("easyAccessEmailAddresses"),'\n'));
		toCombo.setEditable(true);
		toCombo.setSelectedItem(ShoppingList.getPreference("emailTo"));
		addComponent(toCombo,1,currentY++,2,1,5,5,1,0,GridBagConstraints.HORIZONTAL);
		addComponentWithInsets(new JLabel(ShoppingList.getLocalizedString("subjectPrompt"),JLabel.RIGHT),0,currentY,1,1,5,10,5,5,0,1,GridBagConstraints.BOTH);
		subjectField = new JTextField(ShoppingList.getPreference("emailSubject"));
		addComponent(subjectField,1,currentY++,2,1,5,5,1,0,GridBagConstraints.HORIZONTAL);
		addComponentWithInsets(new JLabel(ShoppingList.getLocalizedString("emailFormatPrompt"),JLabel.RIGHT),0,currentY,1,1,5,10,5,5,1,0,GridBagConstraints.BOTH);
		plainTextButton = new JRadioButton(ShoppingList.getLocalizedString("plainTextButton"));
		htmlButton = new JRadioButton(ShoppingList.getLocalizedString("HTMLButton"));
		// Only an exact "HTML" value selects HTML; any other value selects plain text.
		if (ShoppingList.getPreference("emailFormat").equals("HTML")) htmlButton.setSelected(true);
		else plainTextButton.setSelected(true);
		// Grouping makes the two format buttons exclusive, so isHtml alone tells which format was
		// chosen.
		ButtonGroup group = new ButtonGroup();
		group.add(plainTextButton);
		group.add(htmlButton);
		addComponent(plainTextButton,1,currentY,1,1,5,5,1,0,GridBagConstraints.HORIZONTAL);
		addComponent(htmlButton,2,currentY++,1,1,5,5,1,0,GridBagConstraints.HORIZONTAL);
		messageArea = new JTextArea("",5,0);
		messageArea.setLineWrap(true);
		messageArea.setWrapStyleWord(true);
		addComponent(new JLabel(ShoppingList.getLocalizedString("messagePrompt"),JLabel.LEFT),0,currentY++,3,1,5,5,1,0,GridBagConstraints.BOTH);
		addComponent(new JScrollPane(messageArea),0,currentY++,3,1,5,5,1,1,GridBagConstraints.BOTH);
	}
	/**
	 * Since the box is editable, the current item can be typed text as well as a picked preset.
	 */
	public String getTo() { return (String)toCombo.getSelectedItem(); }
	public String getSubject() { return subjectField.getText(); }
	public void setSubject(String newValue) { subjectField.setText(newValue); }
	public boolean isHtml() { return htmlButton.isSelected(); }
	public String getMessage() { return messageArea.getText(); }
}
