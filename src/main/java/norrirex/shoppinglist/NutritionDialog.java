/*
 * Shows nutrient data for one shopping-list item in a cooked or a raw mode, each keyed by a name
 * read from the item: its notes for cooked, its language field for raw, with an empty name meaning
 * no data. The constructor registers with the tab-state notifier and binds the close keys.
 * layoutAndShow then picks the starting mode, loads the NutrientPanel, builds the toolbar and
 * shows the dialog, and dispose undoes the registration. The toolbar switches mode, opens
 * NutritionDialog2, and scales nutrients to a quantity and unit through a UnitTable shared with
 * NutritionUnitListener.
 */
package norrirex.shoppinglist;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.JViewport;
import javax.swing.KeyStroke;

public class NutritionDialog extends JDialog {
	
	/**
	 * cookedMode starts true and is cleared by layoutAndShow when the item has only a raw name;
	 * readOnly is also passed as the dialog's modal flag.
	 */
	boolean cookedMode = true, readOnly;
	ListItem ingredient = null;
	String cookedName, rawName;
	NutrientPanel nutritionView;
	JToolBar toolBar;
	JButton closeButton, switchButton, editButton, calculateButton;
	JTextField quantityField;
	JComboBox unitBox;
	/**
	 * Rebuilt on every mode switch; the same instance must be handed to unitListener so that
	 * conversions and calculations use one table.
	 */
	UnitTable nutrition = null;
	NutritionUnitListener unitListener;
	/**
	 * Shared with NutritionUnitListener. Grouping is off so a converted value such as 1234.5 is
	 * written without a comma and Float.parseFloat can read it back.
	 */
	static NumberFormat numberFormat = NumberFormat.getNumberInstance(Locale.ENGLISH);
	static {
		numberFormat.setGroupingUsed(false);
	}
	
	public NutritionDialog(ListItem ingredient, boolean readOnly) {
		// No owner frame; the third argument makes read-only dialogs modal.
		super((JFrame)null, ShoppingList.getLocalizedString("nutritionalInformationTitle"), readOnly);
		this.ingredient = ingredient;
		this.readOnly = readOnly;
		// Registered under the item's name. dispose unregisters, so every close path must end in
		// dispose.
		MainTabbedPane.tabStateNotifier.register(this, ingredient.getName());
    
    // Menu-shortcut+W and Escape both map to the same close action, which disposes the dialog.
    KeyStroke closeKey = KeyStroke.getKeyStroke(KeyEvent.VK_W,Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());
    ((JComponent)this.getContentPane()).getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(closeKey,"close");
    final KeyStroke escapeKey = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE,0);
    ((JComponent)this.getContentPane()).getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(escapeKey,"close");
    ((JComponent)this.getContentPane()).getActionMap().put("close", new AbstractAction() {
        public void actionPerformed(ActionEvent a) {
            dispose();
        }
    });
		// Sends the window's own close box through the overridden dispose as well.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		nutritionView = new NutrientPanel(ingredient.getLocale());
		cookedName = ingredient.getNotes();
		rawName = ingredient.getLanguage();

		// Both names must be set before this call, which reads them to choose the starting mode.
		layoutAndShow();
	}
	
	private void buildToolBar() {
		/******** Toolbar: ********/
		toolBar = new JToolBar();
		toolBar.setFloatable(false);
		
		toolBar.setBackground(ShoppingList.getMenuBarColor());
		
		closeButton = UiUtil.createIconTooltipButton(UiUtil.loadIcon("close.png"),
				ShoppingList.getLocalizedString("nutritionCloseButton"),
				ShoppingList.getLocalizedString("nutritionCloseTip"));
		closeButton.addActionListener(new WindowCloser(this));
		
		// The switch button's first label and icon depend on cookedMode, which layoutAndShow has
		// already settled before calling this method.
		if (cookedMode) {
			switchButton = UiUtil.createIconTooltipButton(UiUtil.loadIcon("cooked.png"),
					ShoppingList.getLocalizedString("switchToCookedButton"),
					ShoppingList.getLocalizedString("switchToCookedTip"));
		} else {
			switchButton = UiUtil.createIconTooltipButton(UiUtil.loadIcon("raw.png"),
					ShoppingList.getLocalizedString("switchToRawButton"),
					ShoppingList.getLocalizedString("switchToRawTip"));
		}
		switchButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (cookedMode) {
					
					cookedMode = false;
					// An empty raw name means no raw data, so the panel is cleared instead of
					// loaded.
					if (rawName.equals("")) {
						nutritionView.clear();
					} else {
						nutritionView.loadNutrients(rawName);
					}
					
					switchButton.setText(ShoppingList.getLocalizedString("switchToRawButton"));
					switchButton.setToolTipText(ShoppingList.getLocalizedString("switchToRawTip"));
					switchButton.setIcon(UiUtil.loadIcon("raw.png"));
					setTitle(ingredient.getName()+" - "+ShoppingList.getLocalizedString("preparedTitle"));
					
					// update unit box:
					nutrition = new UnitTable(ingredient.getLocale(), ingredient, cookedMode);
					// The new mode needs its own UnitTable, so the combo box gets a fresh model
					// and its selection is reset to the empty unit.
					unitBox.setModel(new DefaultComboBoxModel(nutrition.getUnits()));
					unitBox.setSelectedItem("");
					// Must follow the selection reset, since setNutrition also records the box's
					// current item as the unit that later conversions start from.
					unitListener.setNutrition(nutrition);
				} else {
					cookedMode = true;
					if (cookedName.equals("")) {
						nutritionView.clear();
					} else {
						nutritionView.loadNutrients(cookedName);
					}
					switchButton.setText(ShoppingList.getLocalizedString("switchToCookedButton"));
					switchButton.setToolTipText(ShoppingList.getLocalizedString("switchToCookedTip"));
					switchButton.setIcon(UiUtil.loadIcon("cooked.png"));
					setTitle(ingredient.getName()+" - "+ShoppingList.getLocalizedString("unpreparedTitle"));
					
					// update unit box:
					nutrition = new UnitTable(ingredient.getLocale(), ingredient, cookedMode);
					unitBox.setModel(new DefaultComboBoxModel(nutrition.getUnits()));
					unitBox.setSelectedItem("");
					unitListener.setNutrition(nutrition);
				}
			}
		});
		
		editButton = UiUtil.createIconTooltipButton(UiUtil.loadIcon("edit.png"),
				ShoppingList.getLocalizedString("editNutritionButton"),
				ShoppingList.getLocalizedString("editNutritionTip"));
		editButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// This dialog is disposed before the editor opens, though the editor still
				// receives it as its parent.
				dispose();

				NutritionDialog2 editor = new NutritionDialog2(NutritionDialog.this, ingredient, cookedMode, readOnly);
				// On a true result the name for the current mode is read again from the item and
				// reloaded, because the editor was given the same item.
				if (editor.showDialog()) {
					if (cookedMode) {
						cookedName = ingredient.getNotes();
						nutritionView.loadNutrients(cookedName);
					} else {
						rawName = ingredient.getLanguage();
						nutritionView.loadNutrients(rawName);
					}
				}
			}
		});
		
		toolBar.add(closeButton);
		toolBar.add(switchButton);
		toolBar.add(editButton);
		getContentPane().add(toolBar, BorderLayout.NORTH);
    
    /******** Quantity Toolbar: ********/
		toolBar.add(new JLabel(ShoppingList.getLocalizedString("quantityPrompt")));
		// Starts at 1. Equal preferred and maximum widths of 80 pixels keep the toolbar from
		// stretching the field.
		quantityField = new JTextField("1");
		quantityField.setInputVerifier(new NumberVerifier(true));
		quantityField.setPreferredSize(new Dimension(80,quantityField.getPreferredSize().height));
		quantityField.setMaximumSize(new Dimension(80,quantityField.getPreferredSize().height));
		
		String[] units;
		Vector unitList = new Vector();
		unitList.add("g");
		NutritionInfo info = nutritionView.getNutrientData();
		if (info != null) {
			units = info.getPortionNames();
		} else {
			units = new String[0];
		}
		for (int i=0; i<units.length; i++) {
			unitList.add(units[i]);					
		}
		
		// Built for the mode in force at this point; its units fill the combo box.
		nutrition = new UnitTable(ingredient.getLocale(), ingredient, cookedMode);
		
		unitBox = new FixedWidthComboBox(nutrition.getUnits(),80);
		unitBox.setBackground(ShoppingList.getMenuBarColor());
		unitBox.setEditable(false);
		// The empty selection keeps calculate inactive until the user picks a unit.
		unitBox.setSelectedItem("");
		// Created after the selection is set, so the listener's starting unit is that empty item.
		unitListener = new NutritionUnitListener(this,nutrition,unitBox,quantityField);
		unitBox.addActionListener(unitListener);
		
		calculateButton = new JButton(ShoppingList.getLocalizedString("calculateButton"));
		calculateButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					String units = (String)unitBox.getSelectedItem();
					if (!units.equals("")) {
						// The label joins quantity and unit, and the grams are grams per unit
						// times quantity: quantity "2" with a unit of 240 g gives 480. A
						// non-numeric quantity throws NumberFormatException, which is caught,
						// leaving the panel unchanged.
						nutritionView.scaleNutrients(quantityField.getText()+" "+units, nutrition.getGramsOf(units) * Float.parseFloat(quantityField.getText()));
					}
				} catch (NumberFormatException e2) {}
			}
		});

		// Enter in the quantity field clicks calculate, so both paths run the same listener.
		final KeyStroke returnKey = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,0);
		quantityField.getInputMap().put(returnKey,"calculate");
		quantityField.getActionMap().put("calculate",new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				calculateButton.doClick();
			}
		});
		
		GridBagPanel unitsPanel = new GridBagPanel();
		unitsPanel.setOpaque(false);
		unitsPanel.addComponentWithInsets(quantityField, 0, 1, 1, 1, 0, 0, 0, 0, 0.0, 0.0, GridBagConstraints.HORIZONTAL);
		// Transparent filler panels p1, p2 and p3 take the spare space in the grid so the field,
		// box and button keep their own sizes.
		JPanel p1 = new JPanel();
		p1.setOpaque(false);
		unitsPanel.addComponent(p1, 1, 0, 1, 1, 0, 0, 0.0, 1.0, GridBagConstraints.BOTH);
		unitsPanel.addComponent(unitBox, 1, 1, 1, 1, 0, 0, 0.0, 0.0, GridBagConstraints.NONE);
		JPanel p2 = new JPanel();
		p2.setOpaque(false);
		unitsPanel.addComponent(p2, 1, 2, 1, 1, 0, 0, 0.0, 1.0, GridBagConstraints.BOTH);
		unitsPanel.addComponent(calculateButton, 2, 1, 1, 1, 0, 0, 0.0, 0.0, GridBagConstraints.BOTH);
		JPanel p3 = new JPanel();
		p3.setOpaque(false);
		unitsPanel.addComponent(p3, 3, 0, 1, 3, 0, 0, 1.0, 0.0, GridBagConstraints.BOTH);
		toolBar.add(unitsPanel);
	}

  /**
   * A cooked name wins. Otherwise a raw name switches to raw mode and its title, and with neither
   * the dialog stays in cooked mode with an empty panel. The panel must be loaded before
   * buildToolBar, which reads its nutrient data for portion names.
   */
  private void layoutAndShow() {

		setTitle(ingredient.getName()+" - "+ShoppingList.getLocalizedString("unpreparedTitle"));
		
		if (!cookedName.equals("")) {
			nutritionView.loadNutrients(cookedName);
		} else if (!rawName.equals("")) {
			nutritionView.loadNutrients(rawName);
			cookedMode = false;
			setTitle(ingredient.getName()+" - "+ShoppingList.getLocalizedString("preparedTitle"));
		}
		
		JScrollPane nutritionPanel = new JScrollPane(nutritionView);
		nutritionPanel.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		getContentPane().add(nutritionPanel, BorderLayout.CENTER);

		buildToolBar();

		setSize(400,550);
		// addNotify creates the native peer before packing, so sizes are computed on a realized
		// window.
		addNotify();
		JViewport viewport = nutritionPanel.getViewport();
		viewport.setExtentSize(new Dimension(500,nutritionView.getMinimumSize().height));
		pack();
		viewport.setExtentSize(new Dimension(500,nutritionView.getMinimumSize().height));
		pack();
		// The height is capped at 550 after packing, so a long nutrient list scrolls instead of
		// growing the dialog.
		if (getSize().height > 550) {
			setSize(getSize().width,550);
		}
		Point center = ShoppingList.getScreenCenter();
		// Centers on the screen; for example, center (960,540) and size 400x550 give location
		// (760,265).
		setLocation(center.x-getSize().width/2,center.y-getSize().height/2);
		// For a modal read-only dialog show blocks until it closes, so the constructor returns
		// only then.
		show();
  }

	/**
	 * Reached by the close keys, the window's close box and the edit button; unregistering here
	 * stops the notifier from tracking a closed dialog.
	 */
	public void dispose() {
		super.dispose();
		MainTabbedPane.tabStateNotifier.unregister(this);
	}
	
}
