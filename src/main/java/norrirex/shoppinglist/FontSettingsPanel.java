/*
 * Settings panel for the font family, size and style of five text kinds (title, subtitle, text,
 * footnote and cooking view) and for two print colors. buildUi loads each value from ShoppingList
 * preferences into combo boxes, text fields and ColorIcon buttons. Changes to most controls call
 * PreviewPanel.refreshPreview, which reads these package-visible fields directly to redraw a
 * sample. The *SizeDefault strings hold the last accepted size text and are used to roll back
 * input that is not a number. apply checks the sizes, writes every value back as a preference and
 * then calls savePreferences.
 */
package norrirex.shoppinglist;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class FontSettingsPanel extends SettingsPanel {

	/**
	 * All five family boxes are filled from the same list of available font families.
	 */
	JComboBox titleFamilyBox;
	JComboBox subtitleFamilyBox;
	JComboBox textFamilyBox;
	JComboBox footnoteFamilyBox;
	private JComboBox cookingViewFamilyBox;
	/**
	 * Each size field holds the point size as text; the text only counts as valid once
	 * Integer.parseInt accepts it.
	 */
	JTextField titleSizeField;
	JTextField subtitleSizeField;
	JTextField textSizeField;
	JTextField footnoteSizeField;
	private JTextField cookingViewSizeField;
	/**
	 * Style boxes list plain, bold and italic in that order; indexToStyle and styleToIndex convert
	 * between a list index and a Font style constant.
	 */
	JComboBox titleStyleBox;
	JComboBox subtitleStyleBox;
	JComboBox textStyleBox;
	JComboBox footnoteStyleBox;
	private JComboBox cookingViewStyleBox;
	/**
	 * The icon of each of these buttons is a ColorIcon, and that icon's color is the value the
	 * preview uses and apply stores.
	 */
	JButton textColorButton;
	JButton backgroundLineColorButton;
	private JButton resetButton;
	private PreviewPanel previewPanel;
	
	/**
	 * Last accepted text of each size field. It starts as the loaded preference, refreshPreview
	 * replaces it whenever the field parses, and it is written back into the field when the
	 * field's text does not parse.
	 */
	String titleSizeDefault;
	String subtitleSizeDefault;
	String textSizeDefault;
	String footnoteSizeDefault;
	/**
	 * Only set from the loaded preference, because refreshPreview does not check the cooking view
	 * field; apply falls back to this value.
	 */
	private String cookingViewSizeDefault;
	
	public FontSettingsPanel() {
		// Created before buildUi because the listeners and layout built there refer to
		// previewPanel. Its constructor only stores this panel, while refreshPreview has to wait
		// until every field exists.
		previewPanel = new PreviewPanel(this);

		buildUi();
	}

	private void buildUi() {
		// Row counter for the layout, incremented as each row is placed.
		int line = 0;

		Vector fontFamilies = new Vector(Arrays.asList(ShoppingList.getAvailableFontFamilies()));
		titleFamilyBox = new JComboBox(fontFamilies);
		// For a non-editable JComboBox, selecting a name that is not in the list leaves the
		// selection on the first entry. The check below catches a stored family that is not
		// available and falls back to the default name; if that name is missing too, the first
		// family stays selected.
		titleFamilyBox.setSelectedItem(ShoppingList.getPreference("titleFontFamily"));
		if (! titleFamilyBox.getSelectedItem().equals(ShoppingList.getPreference("titleFontFamily"))) {
			titleFamilyBox.setSelectedItem(ShoppingList.titleFamilyName);
		}
		subtitleFamilyBox = new JComboBox(fontFamilies);
		subtitleFamilyBox.setSelectedItem(ShoppingList.getPreference("subtitleFontFamily"));
		if (! subtitleFamilyBox.getSelectedItem().equals(ShoppingList.getPreference("subtitleFontFamily"))) {
			subtitleFamilyBox.setSelectedItem(ShoppingList.sansSerifFamilyName);
		}
		textFamilyBox = new JComboBox(fontFamilies);
		textFamilyBox.setSelectedItem(ShoppingList.getPreference("textFontFamily"));
		if (! textFamilyBox.getSelectedItem().equals(ShoppingList.getPreference("textFontFamily"))) {
			textFamilyBox.setSelectedItem(ShoppingList.serifFamilyName);
		}
		footnoteFamilyBox = new JComboBox(fontFamilies);
		footnoteFamilyBox.setSelectedItem(ShoppingList.getPreference("footnoteFontFamily"));
		if (! footnoteFamilyBox.getSelectedItem().equals(ShoppingList.getPreference("footnoteFontFamily"))) {
			footnoteFamilyBox.setSelectedItem(ShoppingList.footnoteFamilyName);
		}
		cookingViewFamilyBox = new JComboBox(fontFamilies);
		cookingViewFamilyBox.setSelectedItem(ShoppingList.getPreference("cookingViewFontFamily"));
		if (! cookingViewFamilyBox.getSelectedItem().equals(ShoppingList.getPreference("cookingViewFontFamily"))) {
			cookingViewFamilyBox.setSelectedItem(ShoppingList.serifFamilyName);
		}
		
		// The loaded size is copied into titleSizeDefault at once, so a later entry that is not a
		// number rolls back to the stored size.
		titleSizeField = new LimitedTextField2(ShoppingList.getPreference("titleFontSize"), 50);
		titleSizeDefault = titleSizeField.getText();
		titleSizeField.setInputVerifier(new NumberVerifier());
		titleSizeField.setHorizontalAlignment(JTextField.RIGHT);
		
		subtitleSizeField = new LimitedTextField2(ShoppingList.getPreference("subtitleFontSize"), 50);
		subtitleSizeDefault = subtitleSizeField.getText();
		subtitleSizeField.setInputVerifier(new NumberVerifier());
		subtitleSizeField.setHorizontalAlignment(JTextField.RIGHT);
		
		textSizeField = new LimitedTextField2(ShoppingList.getPreference("textFontSize"), 50);
		textSizeDefault = textSizeField.getText();
		textSizeField.setInputVerifier(new NumberVerifier());
		textSizeField.setHorizontalAlignment(JTextField.RIGHT);
		
		footnoteSizeField = new LimitedTextField2(ShoppingList.getPreference("footnoteFontSize"), 50);
		footnoteSizeDefault = footnoteSizeField.getText();
		footnoteSizeField.setInputVerifier(new NumberVerifier());
		footnoteSizeField.setHorizontalAlignment(JTextField.RIGHT);
		
		cookingViewSizeField = new LimitedTextField2(ShoppingList.getPreference("cookingViewFontSize"), 50);
		cookingViewSizeDefault = cookingViewSizeField.getText();
		cookingViewSizeField.setInputVerifier(new NumberVerifier());
		cookingViewSizeField.setHorizontalAlignment(JTextField.RIGHT);

		// The order must match indexToStyle and styleToIndex: index 0 is plain, 1 is bold and 2 is
		// italic.
		String[] styleArray = {
			ShoppingList.getLocalizedString("plainStyle"),
			ShoppingList.getLocalizedString("boldStyle"),
			ShoppingList.getLocalizedString("italicStyle")
		};

		titleStyleBox = new JComboBox(styleArray);
		// The stored style is a Font style number, and styleToIndex maps it to a list index; for
		// example "1" (Font.BOLD) selects index 1. The preference must be an integer string, or
		// NumberFormatException is thrown here.
		Integer s = new Integer(ShoppingList.getPreference("titleFontStyle"));
		titleStyleBox.setSelectedIndex(styleToIndex(s.intValue()));
		
		subtitleStyleBox = new JComboBox(styleArray);
		s = new Integer(ShoppingList.getPreference("subtitleFontStyle"));
		subtitleStyleBox.setSelectedIndex(styleToIndex(s.intValue()));
		
		textStyleBox = new JComboBox(styleArray);
		s = new Integer(ShoppingList.getPreference("textFontStyle"));
		textStyleBox.setSelectedIndex(styleToIndex(s.intValue()));
		
		footnoteStyleBox = new JComboBox(styleArray);
		s = new Integer(ShoppingList.getPreference("footnoteFontStyle"));
		footnoteStyleBox.setSelectedIndex(styleToIndex(s.intValue()));
		
		cookingViewStyleBox = new JComboBox(styleArray);
		s = new Integer(ShoppingList.getPreference("cookingViewFontStyle"));
		cookingViewStyleBox.setSelectedIndex(styleToIndex(s.intValue()));
		
		// Color.decode accepts the signed decimal that apply stores and keeps only the lower 24
		// RGB bits, so "-16777216", which getRGB gives for opaque black, reads back as 0,0,0.
		textColorButton = new JButton(new ColorIcon(this, 40, 20, Color.decode(ShoppingList.getPreference("textColor"))));
		// The button shows only the swatch, with no button background or border.
		textColorButton.setContentAreaFilled(false);
		textColorButton.setBorderPainted(false);

		// Shared by both color buttons; the icon of the source button tells which color is being
		// edited.
		ActionListener colorButtonListener = new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				JButton button = (JButton) evt.getSource();
				ColorIcon icon = (ColorIcon) button.getIcon();
				// showDialog returns null when the dialog is cancelled, so the icon keeps its
				// color; the preview is refreshed in either case.
				Color color = JColorChooser.showDialog(button, "", icon.getColor());

				if (color != null) {
					icon.setColor(color);
				}

				previewPanel.refreshPreview();
			}
		};
		
		textColorButton.addActionListener(colorButtonListener);

		backgroundLineColorButton = new JButton(new ColorIcon(this, 40, 20, Color.decode(ShoppingList.getPreference("backgroundLineColor"))));
		backgroundLineColorButton.setContentAreaFilled(false);
		backgroundLineColorButton.setBorderPainted(false);

		backgroundLineColorButton.addActionListener(colorButtonListener);

		resetButton = new JButton(ShoppingList.getLocalizedString("resetToDefaultButton"));

		resetButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				resetToDefaults();
			}
		});
		
		// One instance handles all action events, where the only work is refreshing the preview.
		ApplyOnChangeListener applyOnChangeListener = new ApplyOnChangeListener();
		
		// The cooking view controls get no listener here; the preview does not show them, and
		// their values are only read in apply.
		titleFamilyBox.addActionListener(applyOnChangeListener);
		subtitleFamilyBox.addActionListener(applyOnChangeListener);
		textFamilyBox.addActionListener(applyOnChangeListener);
		footnoteFamilyBox.addActionListener(applyOnChangeListener);
		
		// Each size field gets its own listener instance for focus events, so each one has its own
		// originalText.
		titleSizeField.addFocusListener(new ApplyOnChangeListener());
		titleSizeField.addActionListener(applyOnChangeListener);
		subtitleSizeField.addFocusListener(new ApplyOnChangeListener());
		subtitleSizeField.addActionListener(applyOnChangeListener);
		textSizeField.addFocusListener(new ApplyOnChangeListener());
		textSizeField.addActionListener(applyOnChangeListener);
		footnoteSizeField.addFocusListener(new ApplyOnChangeListener());
		footnoteSizeField.addActionListener(applyOnChangeListener);
		
		titleStyleBox.addActionListener(applyOnChangeListener);
		subtitleStyleBox.addActionListener(applyOnChangeListener);
		textStyleBox.addActionListener(applyOnChangeListener);
		footnoteStyleBox.addActionListener(applyOnChangeListener);

		// Each text kind gets a label plus a subPanel holding its family box, size field and style
		// box; line is incremented after each subPanel so the next kind uses the next row value.
		GridBagPanel gbp;
		GridBagPanel subPanel;

		gbp = new GridBagPanel();
		gbp.setBorder(BorderFactory.createTitledBorder(ShoppingList.getLocalizedString("chooseFontPrompt")));

		gbp.addComponent(new JLabel(ShoppingList.getLocalizedString("titlePrompt")), 0, line, 1, 1, 5, 5, 0, 0, GridBagConstraints.HORIZONTAL);

		subPanel = new GridBagPanel();
		subPanel.addComponentWithInsets(titleFamilyBox, 0, 0, 1, 1, 0, 10, 0, 0, 0, 1, GridBagConstraints.NONE);
		subPanel.addComponentWithInsets(titleSizeField, 1, 0, 1, 1, 0, 10, 0, 0, 0, 1, GridBagConstraints.NONE);
		subPanel.addComponentWithInsetsAnchored(titleStyleBox, 2, 0, 1, 1, 0, 0, 0, 0, 1, 1, GridBagConstraints.NONE, GridBagConstraints.WEST);
		gbp.addComponent(subPanel, 1, line++, 2, 1, 5, 0, 1, 0, GridBagConstraints.BOTH);

		gbp.addComponent(new JLabel(ShoppingList.getLocalizedString("subtitlePrompt")), 0, line, 1, 1, 5, 0, 0, 0, GridBagConstraints.HORIZONTAL);
		
		subPanel = new GridBagPanel();
		subPanel.addComponentWithInsets(subtitleFamilyBox, 0, 0, 1, 1, 0, 10, 0, 0, 0, 1, GridBagConstraints.NONE);
		subPanel.addComponentWithInsets(subtitleSizeField, 1, 0, 1, 1, 0, 10, 0, 0, 0, 1, GridBagConstraints.NONE);
		subPanel.addComponentWithInsetsAnchored(subtitleStyleBox, 2, 0, 1, 1, 0, 0, 0, 0, 1, 1, GridBagConstraints.NONE, GridBagConstraints.WEST);
		gbp.addComponent(subPanel, 1, line++, 2, 1, 5, 0, 1, 0, GridBagConstraints.BOTH);
		
		gbp.addComponent(new JLabel(ShoppingList.getLocalizedString("textPrompt")), 0, line, 1, 1, 5, 0, 0, 0, GridBagConstraints.HORIZONTAL);
		
		subPanel = new GridBagPanel();
		subPanel.addComponentWithInsets(textFamilyBox, 0, 0, 1, 1, 0, 10, 0, 0, 0, 1, GridBagConstraints.NONE);
		subPanel.addComponentWithInsets(textSizeField, 1, 0, 1, 1, 0, 10, 0, 0, 0, 1, GridBagConstraints.NONE);
		subPanel.addComponentWithInsetsAnchored(textStyleBox, 2, 0, 1, 1, 0, 0, 0, 0, 1, 1, GridBagConstraints.NONE, GridBagConstraints.WEST);
		gbp.addComponent(subPanel, 1, line++, 2, 1, 5, 0, 1, 0, GridBagConstraints.BOTH);
		
		gbp.addComponent(new JLabel(ShoppingList.getLocalizedString("footnotePrompt")), 0, line, 1, 1, 5, 0, 0, 0, GridBagConstraints.HORIZONTAL);
		
		subPanel = new GridBagPanel();
		subPanel.addComponentWithInsets(footnoteFamilyBox, 0, 0, 1, 1, 0, 10, 0, 0, 0, 1, GridBagConstraints.NONE);
		subPanel.addComponentWithInsets(footnoteSizeField, 1, 0, 1, 1, 0, 10, 0, 0, 0, 1, GridBagConstraints.NONE);
		subPanel.addComponentWithInsetsAnchored(footnoteStyleBox, 2, 0, 1, 1, 0, 0, 0, 0, 1, 1, GridBagConstraints.NONE, GridBagConstraints.WEST);
		gbp.addComponent(subPanel, 1, line++, 2, 1, 5, 0, 1, 0, GridBagConstraints.BOTH);
		
		gbp.addComponent(new JLabel(ShoppingList.getLocalizedString("cookingViewPrompt")), 0, line, 1, 1, 5, 0, 0, 0, GridBagConstraints.HORIZONTAL);
		
		subPanel = new GridBagPanel();
		subPanel.addComponentWithInsets(cookingViewFamilyBox, 0, 0, 1, 1, 0, 10, 0, 0, 0, 1, GridBagConstraints.NONE);
		subPanel.addComponentWithInsets(cookingViewSizeField, 1, 0, 1, 1, 0, 10, 0, 0, 0, 1, GridBagConstraints.NONE);
		subPanel.addComponentWithInsetsAnchored(cookingViewStyleBox, 2, 0, 1, 1, 0, 0, 0, 0, 1, 1, GridBagConstraints.NONE, GridBagConstraints.WEST);
		gbp.addComponent(subPanel, 1, line++, 2, 1, 5, 0, 1, 0, GridBagConstraints.BOTH);

		// The font group is added to this panel itself, continuing with the same row counter.
		addComponent(gbp, 0, line++, 3, 1, 5, 5, 1.0D, 0D, GridBagConstraints.BOTH);

		gbp = new GridBagPanel();
		gbp.setBorder(BorderFactory.createTitledBorder(ShoppingList.getLocalizedString("previewPrintColorPrompt")));

		subPanel = new GridBagPanel();
		subPanel.addComponentWithInsets(new JLabel(ShoppingList.getLocalizedString("textColorPrompt")), 0, 0, 1, 1, 0, 10, 0, 0, 0, 1, GridBagConstraints.NONE);
		subPanel.addComponentWithInsets(textColorButton, 1, 0, 1, 1, 0, 10, 0, 0, 0, 1, GridBagConstraints.NONE);
		subPanel.addComponentWithInsets(new JLabel(ShoppingList.getLocalizedString("backgroundLineColorPrompt")), 2, 0, 1, 1, 0, 10, 0, 0, 0, 1, GridBagConstraints.NONE);
		subPanel.addComponentWithInsetsAnchored(backgroundLineColorButton, 3, 0, 1, 1, 0, 0, 0, 0, 1, 1, GridBagConstraints.NONE, GridBagConstraints.WEST);
		gbp.addComponent(subPanel, 1, line++, 3, 1, 5, 0, 1, 0, GridBagConstraints.BOTH);

		addComponent(gbp, 0, line++, 3, 1, 5, 5, 1.0D, 0D, GridBagConstraints.BOTH);

		// The reset button and the preview share one row value.
		addComponent(resetButton, 0, line, 2, 1, 5, 5, 0, 0, GridBagConstraints.NONE);
		addComponent(previewPanel, 2, line++, 1, 1, 5, 5, 1.0D, 1.0D, GridBagConstraints.BOTH);

		addComponent(new JLabel(" "), 0, line++, 3, 1, 5, 5, 1, 0, GridBagConstraints.HORIZONTAL);

		// The first refresh applies the loaded settings to the sample. It has to come last because
		// refreshPreview reads every field set up above.
		previewPanel.refreshPreview();
	}

	/**
	 * Maps a list index to a Font style. Any other index, such as -1 when nothing is selected,
	 * yields Font.PLAIN.
	 */
	int indexToStyle(int index) {
		switch (index) {
			case 0:
				return Font.PLAIN;
			case 1:
				return Font.BOLD;
			case 2:
				return Font.ITALIC;
			default:
				return Font.PLAIN;
		}
	}

	/**
	 * Inverse of indexToStyle. Any other value, such as Font.BOLD | Font.ITALIC (3), selects index
	 * 0 (plain), so a combined style is shown as plain and is saved as plain by apply.
	 */
	private int styleToIndex(int style) {
		switch (style) {
			case Font.PLAIN:
				return 0;
			case Font.BOLD:
				return 1;
			case Font.ITALIC:
				return 2;
			default:
				return 0;
		}
	}

	/**
	 * Sets the built-in defaults in the controls only; no preference is written until apply runs.
	 */
	private void resetToDefaults() {
		titleFamilyBox.setSelectedItem(ShoppingList.titleFamilyName);
		subtitleFamilyBox.setSelectedItem(ShoppingList.sansSerifFamilyName);
		textFamilyBox.setSelectedItem(ShoppingList.serifFamilyName);
		footnoteFamilyBox.setSelectedItem(ShoppingList.footnoteFamilyName);
		cookingViewFamilyBox.setSelectedItem(ShoppingList.serifFamilyName);

		// setText fires no action event, so these sizes reach the preview only through the
		// refreshPreview call at the end, which also makes them the new rollback values.
		titleSizeField.setText(String.valueOf(14));
		subtitleSizeField.setText(String.valueOf(12));
		textSizeField.setText(String.valueOf(12));
		footnoteSizeField.setText(String.valueOf(12));
		cookingViewSizeField.setText(String.valueOf(24));

		titleStyleBox.setSelectedIndex(styleToIndex(Font.BOLD));
		subtitleStyleBox.setSelectedIndex(styleToIndex(Font.BOLD));
		textStyleBox.setSelectedIndex(styleToIndex(Font.PLAIN));
		footnoteStyleBox.setSelectedIndex(styleToIndex(Font.ITALIC));
		cookingViewStyleBox.setSelectedIndex(styleToIndex(Font.PLAIN));

		((ColorIcon) textColorButton.getIcon()).setColor(Color.black);
		// setColor only changes the icon's field, so the button is repainted to show the new
		// swatch.
		textColorButton.repaint();

		((ColorIcon) backgroundLineColorButton.getIcon()).setColor(ShoppingList.lineColor);
		backgroundLineColorButton.repaint();

		previewPanel.refreshPreview();
	}

	/**
	 * Sizes that do not parse are first reset to their rollback text, so only integer strings are
	 * stored. For example "abc" or " 12" becomes the last accepted text, such as "12".
	 */
	public void apply() {
		try {
			Integer.parseInt(titleSizeField.getText());
		} catch (NumberFormatException exn) {
			titleSizeField.setText(titleSizeDefault);
		}
		try {
			Integer.parseInt(subtitleSizeField.getText());
		} catch (NumberFormatException exn) {
			subtitleSizeField.setText(subtitleSizeDefault);
		}
		try {
			Integer.parseInt(textSizeField.getText());
		} catch (NumberFormatException exn) {
			textSizeField.setText(textSizeDefault);
		}
		try {
			Integer.parseInt(footnoteSizeField.getText());
		} catch (NumberFormatException exn) {
			footnoteSizeField.setText(footnoteSizeDefault);
		}
		try {
			Integer.parseInt(cookingViewSizeField.getText());
		} catch (NumberFormatException exn) {
			cookingViewSizeField.setText(cookingViewSizeDefault);
		}
		
		// Family names are stored as the selected strings.
		ShoppingList.setPreference("titleFontFamily", (String) titleFamilyBox.getSelectedItem());
		ShoppingList.setPreference("subtitleFontFamily", (String) subtitleFamilyBox.getSelectedItem());
		ShoppingList.setPreference("textFontFamily", (String) textFamilyBox.getSelectedItem());
		ShoppingList.setPreference("footnoteFontFamily", (String) footnoteFamilyBox.getSelectedItem());
		ShoppingList.setPreference("cookingViewFontFamily", (String) cookingViewFamilyBox.getSelectedItem());
		
		ShoppingList.setPreference("titleFontSize", titleSizeField.getText());
		ShoppingList.setPreference("subtitleFontSize", subtitleSizeField.getText());
		ShoppingList.setPreference("textFontSize", textSizeField.getText());
		ShoppingList.setPreference("footnoteFontSize", footnoteSizeField.getText());
		ShoppingList.setPreference("cookingViewFontSize", cookingViewSizeField.getText());
		
		// Styles are stored as the Font constant from indexToStyle rather than as the list index;
		// the italic entry, for example, saves String.valueOf(Font.ITALIC).
		ShoppingList.setPreference("titleFontStyle", String.valueOf(indexToStyle(titleStyleBox.getSelectedIndex())));
		ShoppingList.setPreference("subtitleFontStyle", String.valueOf(indexToStyle(subtitleStyleBox.getSelectedIndex())));
		ShoppingList.setPreference("textFontStyle", String.valueOf(indexToStyle(textStyleBox.getSelectedIndex())));
		ShoppingList.setPreference("footnoteFontStyle", String.valueOf(indexToStyle(footnoteStyleBox.getSelectedIndex())));
		ShoppingList.setPreference("cookingViewFontStyle", String.valueOf(indexToStyle(cookingViewStyleBox.getSelectedIndex())));

		// Colors are stored as the signed decimal from getRGB, alpha included, for example
		// "-16777216" for opaque black; buildUi reads them back with Color.decode.
		ShoppingList.setPreference("textColor", String.valueOf(((ColorIcon) textColorButton.getIcon()).getColor().getRGB()));
		ShoppingList.setPreference("backgroundLineColor", String.valueOf(((ColorIcon) backgroundLineColorButton.getIcon()).getColor().getRGB()));

		ShoppingList.savePreferences();
	}
	
	/**
	 * Action events and focus loss both refresh the preview; focus loss on a size field also rolls
	 * back text that does not parse as an integer.
	 */
	public class ApplyOnChangeListener implements ActionListener, FocusListener {
		String originalText;
		
		public void actionPerformed(ActionEvent e) {
			previewPanel.refreshPreview();
		}
		
		public void focusGained(FocusEvent e) {
			// The text is read but not stored in originalText
			JTextField textField = (JTextField)e.getSource();
			textField.getText();
		}
 
		public void focusLost(FocusEvent e) {
			// This listener is only added as a focus listener to the size fields, so the cast
			// holds.
			JTextField textField = (JTextField)e.getSource();

			try {
				Integer.parseInt(textField.getText());
			} catch (NumberFormatException exn) {
				// If current content is not a number, rollback to original text
				textField.setText(originalText);
			}
			
			// Runs after any rollback, so the preview sees the restored text.
			previewPanel.refreshPreview();
		}
	}
}
