/*
 * Panel that shows a recipe's name above a servings field and a calculate button. Pressing the
 * button asks the current recipe to rescale to the entered servings, writes the returned count
 * back into the field, and calls reset() on every registered Resettable. setRecipe has to run
 * before the button is used, because the handler reads the recipe it stores. Servings are
 * formatted in English without grouping, so getServings can read them back with
 * Double.parseDouble.
 */
package norrirex.shoppinglist;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.NumberFormat;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class ServingsPanel extends GridBagPanel {

	private JLabel resultLabel;
	private JLabel promptLabel;
	private JButton calculateButton;
	private LimitedTextField2 servingsField;

	/**
	 * Resettable objects registered through addListener; they are told to reset after each
	 * successful rescale.
	 */
	private Vector listeners = new Vector();
	/**
	 * Preferred width. Only the height comes from the layout.
	 */
	private int width;
	private Recipe recipe;

    KeyNavigator layoutHelper=new KeyNavigator();

	/**
	 * English format without grouping keeps a '.' decimal point and no separators, so 1500.5 is
	 * shown as "1500.5" and Double.parseDouble accepts it.
	 */
	protected static NumberFormat numberFormat = NumberFormat.getInstance(Locale.ENGLISH);
	static {
		numberFormat.setGroupingUsed(false);
	}

	public ServingsPanel(int width, boolean canAcceptFocus) {
		super();
		setOpaque(false);
		this.width = width;
		resultLabel = new JLabel("<HTML><B>");
		resultLabel.setOpaque(false);
		promptLabel = new JLabel(
			ShoppingList.getLocalizedString("nbPersonsPrompt"),SwingConstants.RIGHT);

		servingsField=new LimitedTextField2("0",60);
		servingsField.setFocusable(canAcceptFocus);

		calculateButton = new JButton(ShoppingList.getLocalizedString("calculateButton"));
		calculateButton.setOpaque(false);
		calculateButton.setBackground(Color.WHITE);

		calculateButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					// If the entered value is 0 or is not a number, the panel beeps and restores
					// the recipe's own servings instead of scaling. Listeners are notified only
					// when the rescale really happens.
					double factor = getServings();
					if (factor == 0.0) {
						Toolkit.getDefaultToolkit().beep();
						setServings(recipeOf(ServingsPanel.this).getServings());
					} else {
						// The recipe's current scale factor is passed along, and the value
						// returned is what the field then shows.
						setServings(recipeOf(ServingsPanel.this).setPortionsAndScale(
							factor,
                                recipeOf(ServingsPanel.this).getScaleFactor()));
						notifyListeners();
					}
				} catch (NumberFormatException nfe) {
					Toolkit.getDefaultToolkit().beep();
					setServings(recipeOf(ServingsPanel.this).getServings());
				}
			}
		});

		// Components stack in one column, with y moving down a row each time. Only the result
		// label has weight, so it takes up any spare space.
		int y = 0;
		this.addComponentAnchored(resultLabel, y++, 0, 1, 1, 0, 0, 1.0D, 1.0D,
			GridBagConstraints.BOTH, GridBagConstraints.NORTH);

		this.addComponentAnchored(promptLabel, y++, 0, 1, 1, 0, 0, 0.0, 0.0, GridBagConstraints.BOTH, GridBagConstraints.NORTH);
		this.addComponentAnchored(servingsField, y++, 0, 1, 1, 0, 0, 0.0, 0.0, GridBagConstraints.BOTH, GridBagConstraints.NORTH);
		this.addComponent(calculateButton, y++, 0, 1, 1, 0, 0, 0.0, 0.0, GridBagConstraints.NONE);
        layoutHelper.bindNavigation(servingsField, 0);
    }

	public void setWidth(int width) {
		this.width = width;
	}

	public void addListener(Resettable resettable) {
		listeners.add(resettable);
	}

	/**
	 * Listeners are reset in the order they were added.
	 */
	protected void notifyListeners() {
		Enumeration enu = listeners.elements();
		while (enu.hasMoreElements()) {
			((Resettable) enu.nextElement()).reset();
		}
	}

    public KeyNavigator getLayoutHelper(){
        return layoutHelper;
    }

	/**
	 * A recipe with 0 servings turns off the field and the button, since it has no base count to
	 * scale from.
	 */
	public void setRecipe(Recipe recipe) {
		this.recipe = recipe;
		resultLabel.setText("<HTML><B>" + recipe.getName());
		setServings(recipe.getServings());
		setCalculationEnabled(recipe.getServings()!=0);
	}

	public void onRecipeChanged(Recipe recipe){
	}

	public void setCalculationEnabled(boolean enabled) {
		servingsField.setEnabled(enabled);
		calculateButton.setEnabled(enabled);
	}

	/**
	 * Width is fixed by the constructor or setWidth; height follows the layout.
	 */
	public Dimension getPreferredSize() {
		return new Dimension(width, super.getPreferredSize().height);
	}

	/**
	 * Throws NumberFormatException on text that is not a number; the button handler catches it.
	 */
	public double getServings() {
		return Double.parseDouble(servingsField.getText());
	}

	public void setServings(double servings) {
		servingsField.setText(numberFormat.format(servings));
	}

	/**
	 * Static access to the panel's recipe, used by the anonymous button listener.
	 */
	static Recipe recipeOf(ServingsPanel servingPanel) {
		return servingPanel.recipe;
	}
}
