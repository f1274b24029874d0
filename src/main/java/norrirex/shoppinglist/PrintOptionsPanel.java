/*
 * Shows the print settings from the preferences in an editable panel and writes them back when
 * apply is called. The constructor builds three titled groups: margins, shopping list printing
 * details, and comment placement. Margins and text length are kept in the preferences in one unit
 * and shown divided by the localized marginUnitScalingFactor, and apply multiplies them back
 * before storing. Every value shown here comes from ShoppingList.getPreference, and apply ends
 * with ShoppingList.savePreferences, so edits persist only once apply runs.
 */
package norrirex.shoppinglist;

import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * This class implements the "printing-related options" panel of the preferences
 * dialog
 */

public class PrintOptionsPanel extends SettingsPanel {
	/**
	 * Shared by every instance and built by the first constructor call. The English locale fixes
	 * the decimal point as a dot, and at most two decimals with no grouping means 1234.567 shows
	 * as 1234.57.
	 */
	private static NumberFormat numberFormat = null;

	private JTextField topMarginField;
	private JTextField leftMarginField;
	private JTextField commentTitleField;
	private JTextField printTextLengthField;
	private JRadioButton noCommentButton;
	private JRadioButton commentTopButton;
	private JRadioButton commentBottomButton;
    private JCheckBox twoColumnsCheckBox;
	private JCheckBox categoryHeadersCheckBox;
	
	/**
	 * Top margin as apply would compute it from an unedited field, used to decide whether to show
	 * the page setup notice; it stays 0 if parsing fails.
	 */
	private double originalTopMargin;
	private double originalLeftMargin;
	
	public PrintOptionsPanel() {
		// Create and configure the format
		if (numberFormat == null) {
			numberFormat = NumberFormat.getNumberInstance(Locale.ENGLISH);
			numberFormat.setMinimumFractionDigits(0);
			numberFormat.setMaximumFractionDigits(2);
			numberFormat.setGroupingUsed(false);
		}

		// Create the UI
		buildUi();
	}
	
	private void buildUi() {
		int y = 0;
		
		// Read on every build, so a value that Double.parseDouble rejects throws
		// NumberFormatException out of the constructor. The same factor turns stored margins and
		// text length into displayed ones here, and back again in apply.
		double marginScalingFactor =
			Double.parseDouble(ShoppingList.getLocalizedString("marginUnitScalingFactor"));

		// Setup and initialize margin text fields
		String topMarginValue = numberFormat.format(
				Double.parseDouble (
						ShoppingList.getPreference("marginTop"))
						/ marginScalingFactor);
		
		try {
			// Taken from the rounded, displayed text rather than the raw preference so that apply
			// compares like with like. With a factor of 10 and a stored 25.37, the field shows
			// 2.54 and this gives 25.4, which is what apply computes when the field is untouched,
			// whereas 25.37 would always look changed.
			originalTopMargin = numberFormat.parse(topMarginValue).doubleValue() * marginScalingFactor; 
		}
		catch (ParseException pe) { }

		topMarginField = new LimitedTextField2(topMarginValue, 60);
		topMarginField.setInputVerifier(new NumberVerifier());

		String leftMarginValue = numberFormat.format(
				Double.parseDouble(
						ShoppingList.getPreference("marginLeft"))
						/ marginScalingFactor);

		try {
			// Same round trip as for the top margin, so an unedited field does not trigger the
			// page setup notice.
			originalLeftMargin = numberFormat.parse(leftMarginValue).doubleValue() * marginScalingFactor; 
		}
		catch (ParseException pe) { }
		
		leftMarginField = new LimitedTextField2(leftMarginValue, 60);
		leftMarginField.setInputVerifier(new NumberVerifier());
		
		// Layout the fields
		GridBagPanel marginSizesPane = new GridBagPanel();
		marginSizesPane.setBorder(BorderFactory.createTitledBorder(ShoppingList.getLocalizedString("marginSizesPrompt")));

		// Prompt user for top & bottom margins
		marginSizesPane.addComponent(
				new JLabel(ShoppingList.getLocalizedString("marginTopBottomPrompt")),
				0, 0, 1, 1, 5, 0, 0, 0, GridBagConstraints.HORIZONTAL);
		marginSizesPane.addComponent(topMarginField,
				1, 0, 1, 1, 5, 0, 0, 0, GridBagConstraints.HORIZONTAL);
		marginSizesPane.addComponent(
				new JLabel(ShoppingList.getLocalizedString("marginUnit")),
				2, 0, 1, 1, 5, 0, 1, 0, GridBagConstraints.HORIZONTAL);

		// Prompt user for left & right margins
		marginSizesPane.addComponent(
				new JLabel(ShoppingList.getLocalizedString("marginLeftRightPrompt")),
				0, 1, 1, 1, 5, 0, 0, 0, GridBagConstraints.HORIZONTAL);
		marginSizesPane.addComponent(leftMarginField,
				1, 1, 1, 1, 5, 0, 0, 0, GridBagConstraints.HORIZONTAL);
		marginSizesPane.addComponent(
				new JLabel(ShoppingList.getLocalizedString("marginUnit")),
				2, 1, 1, 1,	5, 0, 1, 0, GridBagConstraints.HORIZONTAL);

		// Add pane
		addComponent(marginSizesPane, 0, y++, 3, 1, 5, 5, 1, 0, GridBagConstraints.BOTH);
		
		GridBagPanel printingDetailsPane = new GridBagPanel();
		printingDetailsPane.setBorder(BorderFactory.createTitledBorder(ShoppingList.getLocalizedString("shoppingListPrompt")));

        // The text length uses the same display scaling as the margins, and apply floors the
        // scaled product back to a whole number.
        printTextLengthField = new LimitedTextField2(
                numberFormat.format(
                        Double.parseDouble(ShoppingList.getPreference("printTextLength"))
                        / marginScalingFactor),
                60);

        printTextLengthField.setInputVerifier(new NumberVerifier());
        
        printingDetailsPane.addComponentWithInsets(
                new JLabel(ShoppingList.getLocalizedString("printTextLengthPrompt")),
                0, 0, 1, 1, 5, 5, 0, 5, 0, 0, GridBagConstraints.HORIZONTAL);
        printingDetailsPane.addComponentWithInsets(printTextLengthField,
                1, 0, 1, 1, 5, 5, 0, 5, 0, 0, GridBagConstraints.HORIZONTAL);
        printingDetailsPane.addComponentWithInsets(
                new JLabel(ShoppingList.getLocalizedString("marginUnit")),
                2, 0, 1, 1,	5, 5, 0, 5, 1, 0, GridBagConstraints.HORIZONTAL);

        categoryHeadersCheckBox = new JCheckBox(ShoppingList.getLocalizedString("printCategoryHeadersCheckBox"));
        // Only the exact string true selects the box; any other stored value leaves it unchecked.
        categoryHeadersCheckBox.setSelected(ShoppingList.getPreference("printCategoryHeaders").equals("true"));
        printingDetailsPane.addComponentAnchored(categoryHeadersCheckBox,
                0, 1, 3, 1, 5, 0, 1, 0, GridBagConstraints.NONE, GridBagConstraints.WEST);
		
		twoColumnsCheckBox = new JCheckBox(ShoppingList.getLocalizedString("printOnTwoColumnsCheckBox"));
		twoColumnsCheckBox.setSelected(ShoppingList.getPreference("twoColumnsPrint").equals("true"));
        printingDetailsPane.addComponentAnchored(twoColumnsCheckBox,
				0, 2, 3, 1, 5, 0, 1, 0, GridBagConstraints.NONE, GridBagConstraints.WEST);

        // Checking the box halves the displayed length and unchecking it doubles it, so 12 becomes
        // 6 and then 12 again. The result is reformatted to two decimals, so some values shift:
        // 1.25 halves to 0.625, shows as 0.62, and doubles back to 1.24. Text that does not parse
        // leaves the field unchanged.
        twoColumnsCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    if (twoColumnsCheckBox.isSelected()) {
                        // divide print text length by two
                        double currentTextLength = numberFormat.parse(printTextLengthField.getText()).doubleValue();
                        printTextLengthField.setText(numberFormat.format(currentTextLength / 2));
                    } else {
                        // multiply print text length by two
                        double currentTextLength = numberFormat.parse(printTextLengthField.getText()).doubleValue();
                        printTextLengthField.setText(numberFormat.format(currentTextLength * 2));
                    }
                } catch (Exception ex) {
                    // no action
                }
            }
        });
		
		// Add pane
		addComponent(printingDetailsPane, 0, y++, 3, 1, 5, 5, 1, 0, GridBagConstraints.BOTH);
		
		
		// Setup and initialize comment buttons and title field
		noCommentButton =
			new JRadioButton(ShoppingList.getLocalizedString("noCommentButton"));
		commentTopButton =
			new JRadioButton(ShoppingList.getLocalizedString("commentAtTopButton"));
		commentBottomButton =
			new JRadioButton(ShoppingList.getLocalizedString("commentAtBottomButton"));
		commentTitleField = new LimitedTextField2(ShoppingList.getPreference("commentTitle"), 200);
		
		// Initialize buttons and fields
		if (ShoppingList.getPreference("isComment").equals("true")) {
        	if (ShoppingList.getPreference("isCommentTop").equals("true")) {
        		commentTopButton.setSelected(true);
        	}
        	else {
        		commentBottomButton.setSelected(true);
        	}
        } else {
        	noCommentButton.setSelected(true);
			commentTitleField.setEnabled(false);
        }
		
		// Group buttons
		ButtonGroup buttonGroup = new ButtonGroup();
		// The group makes the three options mutually exclusive, and the block above has already
		// selected exactly one of them.
		buttonGroup.add(noCommentButton);
		buttonGroup.add(commentTopButton);
		buttonGroup.add(commentBottomButton);
		
		// Enable and disable edit fields
		new ToggleEnabler(noCommentButton, commentTitleField, false);
		new ToggleEnabler(commentTopButton, commentTitleField, true);
		new ToggleEnabler(commentBottomButton, commentTitleField, true);
		
		// Layout the fields
		GridBagPanel commentSettingsPane = new GridBagPanel();
		commentSettingsPane.setBorder(BorderFactory.createTitledBorder(ShoppingList.getLocalizedString("commentPreferencesPrompt")));

		commentSettingsPane.addComponentAnchored(noCommentButton,
				0, 0, 3, 1, 5, 0, 1, 0, GridBagConstraints.NONE, GridBagConstraints.WEST);
		commentSettingsPane.addComponentAnchored(commentTopButton,
				0, 1, 3, 1, 5, 0, 1, 0, GridBagConstraints.NONE, GridBagConstraints.WEST);
		commentSettingsPane.addComponentAnchored(commentBottomButton,
				0, 2, 3, 1, 5, 0, 1, 0, GridBagConstraints.NONE, GridBagConstraints.WEST);
		
		commentSettingsPane.addComponent(
				new JLabel(ShoppingList.getLocalizedString("commentTitlePrompt")),
				0, 3, 1, 1, 5, 0, 0, 0, GridBagConstraints.HORIZONTAL);
		commentSettingsPane.addComponentWithInsetsAnchored(commentTitleField,
				1, 3, 2, 1, 5, 5, 5, 0, 1, 0, GridBagConstraints.NONE, GridBagConstraints.WEST);

		// Add pane
		addComponent(commentSettingsPane, 0, y++, 3, 1, 5, 5, 1, 0, GridBagConstraints.BOTH);

		addComponent(new JLabel(" "), 0, y++, 3, 1, 5, 5, 1, 1, GridBagConstraints.HORIZONTAL);

	}

	/**
	 * Store the changes
	 */
	public void apply() {
		// One try covers the numeric fields. All three are parsed before the first setPreference,
		// so if any fails to parse, none of the numeric preferences is written and no notice is
		// shown, while the comment and checkbox settings below are still saved.
		try {
			double marginScalingFactor =
				Double.parseDouble(ShoppingList.getLocalizedString("marginUnitScalingFactor"));

			double topMargin =
				numberFormat.parse(
					topMarginField.getText()).doubleValue()
					* marginScalingFactor;
			double leftMargin =
				numberFormat.parse(
					leftMarginField.getText()).doubleValue()
					* marginScalingFactor;
			// Floored to an int after scaling: a displayed 6.57 with a factor of 10 gives 65.7 and
			// is stored as 65.
			int printTextLength =
                (int) Math.floor(numberFormat.parse(
                		printTextLengthField.getText()).doubleValue()
                		* marginScalingFactor);

			// Each displayed margin sets two opposite sides: the top value is also stored as the
			// bottom, and the left value as the right.
			ShoppingList.setPreference("marginTop", String.valueOf(topMargin));
			ShoppingList.setPreference("marginBottom", String.valueOf(topMargin));
			ShoppingList.setPreference("marginLeft", String.valueOf(leftMargin));
			ShoppingList.setPreference("marginRight", String.valueOf(leftMargin));
			ShoppingList.setPreference("printTextLength", String.valueOf(printTextLength));
			
			// Ask the user to open the page setup when the margins changed
			if (originalTopMargin != topMargin || originalLeftMargin != leftMargin) {
				UiUtil.showHtmlMessage(this,
						ShoppingList.getLocalizedString("openPageSetupForMarginChangeMss"));
			}
        } catch (Exception e) {
        	// Do nothing
        }

		// The title is stored only when a comment placement is chosen. Choosing no comment leaves
		// the stored title and isCommentTop as they were.
		if (noCommentButton.isSelected()) {
			ShoppingList.setPreference("isComment", "false");
        } else {
        	ShoppingList.setPreference("isComment", "true");
        	ShoppingList.setPreference("commentTitle", commentTitleField.getText());
        	if (commentTopButton.isSelected()) {
        		ShoppingList.setPreference("isCommentTop", "true");
        	} else {
        		ShoppingList.setPreference("isCommentTop", "false");
        	}
		}
		if (categoryHeadersCheckBox.isSelected()) {
			ShoppingList.setPreference("printCategoryHeaders", "true");
		}
		else {
			ShoppingList.setPreference("printCategoryHeaders", "false");
		}
		if (twoColumnsCheckBox.isSelected()) {
			ShoppingList.setPreference("twoColumnsPrint", "true");
		}
		else {
			ShoppingList.setPreference("twoColumnsPrint", "false");
		}

		// Save changes
		ShoppingList.savePreferences();
	}

}
