package norrirex.shoppinglist;

import java.awt.BorderLayout;
import java.awt.Point;
import java.util.Locale;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;

/**
 * Window showing the nutrition facts of one portion of a recipe, or of the
 * recipes of a menu shared among a number of persons.
 */
public class NutritionFrame extends JFrame {
	private PortionPanel portionPanel;

	/**
	 * Shows the nutrition facts for one serving of the recipe.
	 */
	public NutritionFrame(Recipe recipe, Locale locale) {
		this(singleRecipe(recipe), recipe.getName(), locale, -1);
	}

	/**
	 * Shows the nutrition totals of the recipes, divided by the number of persons.
	 * @param items the recipes
	 * @param title the title shown above the values
	 * @param count the number of persons, or -1 for the values of one serving of each recipe
	 */
	public NutritionFrame(Vector items, String title, Locale locale, int count) {
		super(ShoppingList.getLocalizedString("nutritionalInformationTitle"));
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		portionPanel = new PortionPanel(locale);
		portionPanel.loadPortions(items, title, count);

		JToolBar toolBar = new JToolBar();
		toolBar.setFloatable(false);
		toolBar.setBackground(ShoppingList.getMenuBarColor());
		JButton closeButton = UiUtil.createIconTooltipButton(UiUtil.loadIcon("close.png"),
				ShoppingList.getLocalizedString("nutritionCloseButton"),
				ShoppingList.getLocalizedString("nutritionCloseTip"));
		closeButton.addActionListener(new WindowCloser(this));
		toolBar.add(closeButton);

		getContentPane().add(toolBar, BorderLayout.NORTH);
		getContentPane().add(new JScrollPane(portionPanel), BorderLayout.CENTER);
		setSize(450, 600);
		Point center = ShoppingList.getScreenCenter();
		setLocation(center.x - getSize().width / 2, center.y - getSize().height / 2);
		setVisible(true);
	}

	private static Vector singleRecipe(Recipe recipe) {
		Vector items = new Vector();
		items.add(recipe);
		return items;
	}
}
