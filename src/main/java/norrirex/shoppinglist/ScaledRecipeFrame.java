/*
 * Shows one recipe in its own window, with a tool bar for printing, sending by e-mail, opening a
 * cooking view and rescaling. The persons and portion fields are filled from the recipe through
 * one shared formatter. The calculate button parses both fields, checks the pair, hands it to the
 * recipe and redraws the table. Reset and the Enter key in either field both go through that same
 * button. The frame registers with the tab state notifier when constructed and unregisters in its
 * overridden dispose, which the title-bar close, the W shortcut and Escape all reach.
 */
package norrirex.shoppinglist;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.text.NumberFormat;
import java.util.Locale;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;

public class ScaledRecipeFrame extends JFrame
{
	protected Recipe        recipe;
	protected String        name;
	protected RecipeDetailPanel      table;
	protected JToolBar      toolBar;
	protected JTextField    personsField;
	protected JTextField    portionField;
	protected JButton       calculateButton;
	protected JButton       resetButton;

	/**
	 * Shared by every frame and returned by getNumberFormat; the English locale gives a decimal
	 * point, which matches what Double.parseDouble accepts when the calculate button reads the
	 * fields back.
	 */
	private static NumberFormat numberFormat =
		NumberFormat.getNumberInstance(Locale.ENGLISH);

	/**
	 * The format allows up to five fractional digits and no grouping, so 1234.5 prints as "1234.5"
	 * and 1/3 prints as "0.33333". A grouped "1,234.5" would make the calculate button's
	 * parseDouble throw, and the fields would be reset.
	 */
	static
	{
		// determine number of fractional digits
		numberFormat.setMinimumFractionDigits(0);
		numberFormat.setMaximumFractionDigits(5);
		numberFormat.setGroupingUsed(false);
	}

	/**
	 * The recipe name becomes the window title, and registration happens before initialize builds
	 * and shows the window; dispose undoes the registration.
	 */
	public ScaledRecipeFrame(Recipe recipe, String name)
	{
		super(recipe.getName());
		this.recipe =recipe;
		this.name   =name;

		// register this frame with the tab state notifier
		MainTabbedPane.tabStateNotifier.register(this, recipe.getName());

		initialize();
	}

	// build the component layout

	public void initialize()
	{
		// close the window on menu shortcut + W and on escape
		KeyStroke key=
			KeyStroke.getKeyStroke(KeyEvent.VK_W,
				Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());
		((JComponent) getContentPane()).getInputMap(JComponent.
			WHEN_IN_FOCUSED_WINDOW).put(key, "close");

		// Escape shares the "close" action with the menu-shortcut W binding, and both run the
		// overridden dispose, so the frame is also unregistered and its table released.
		key= KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
		((JComponent) getContentPane()).getInputMap(JComponent.
			WHEN_IN_FOCUSED_WINDOW).put(key, "close");
		((JComponent) getContentPane()).getActionMap().put("close", new
			AbstractAction()
			{
				public void actionPerformed(ActionEvent e)
				{
					dispose();
				}
			});
		// Closing from the title bar also disposes the frame, and because dispose is overridden
		// below, the same cleanup runs on that path.
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

		// create the table and put it in the center of the content pane
		table=new RecipeDetailPanel(true);
		table.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		table.setRecipe(recipe);
		getContentPane().add(table, BorderLayout.CENTER);

		// make the tool bar
		createToolBar();

		// set the window size and position
		setSize(650, 600);
		Point center=ShoppingList.getScreenCenter();
		// Centres the frame on the screen centre point: for a centre of (800, 450) and the 650 by
		// 600 size, the location is (475, 150).
		setLocation(center.x-getSize().width/2, center.y-getSize().height/2);

		show();

		// update the table view
		table.updateView();
	}

	private void createToolBar()
	{
		toolBar=new JToolBar();
		toolBar.setFloatable(false);
		toolBar.setBackground(ShoppingList.getMenuBarColor());
		JButton printButton=UiUtil.createIconTooltipButton(
			UiUtil.loadIcon("print.png"),
			ShoppingList.getLocalizedString("printRecipeButtonText"),
			ShoppingList.getLocalizedString("printScaledRecipeTip"));
		printButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent event)
				{
					// print the recipe
					RecipeExporter.printRecipes(
						new Recipe[] { recipe }, true);
				}
			});
		JButton sendButton=UiUtil.createIconTooltipButton(
			UiUtil.loadIcon("send.png"),
			ShoppingList.getLocalizedString("sendRecipeButtonText"),
			ShoppingList.getLocalizedString("sendScaledRecipeTip"));
		sendButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent event)
				{
					// e-mail the recipe
					RecipeExporter.emailRecipes(
						new Recipe[] { recipe }, name, true);
				}
			});
		JButton cookingViewButton=UiUtil.createIconTooltipButton(
			UiUtil.loadIcon("cooked.png"),
			ShoppingList.getLocalizedString("cookingViewButtonText"),
			ShoppingList.getLocalizedString("cookingViewTip"));
		cookingViewButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent event)
				{
					showCookingView();
				}
			});
		JButton closeButton=UiUtil.createIconTooltipButton(
			UiUtil.loadIcon("close.png"),
			ShoppingList.getLocalizedString("closeButton"),
			ShoppingList.getLocalizedString("closeTip"));
		closeButton.addActionListener(new WindowCloser(this));

		toolBar.add(printButton);
		toolBar.add(sendButton);
		toolBar.add(cookingViewButton);
		toolBar.add(closeButton);

		JLabel personsLabel= new JLabel(ShoppingList.getLocalizedString(
			"nbPersonsPrompt"), JLabel.RIGHT);
		// The fields start from the recipe's current portions and scale factor, while reset fills
		// them from servings and base amount instead.
		personsField= new LimitedTextField2(
			numberFormat.format(recipe.getPortions()), 60);
		personsField.setInputVerifier(new NumberVerifier(true));
		JLabel portionLabel= new JLabel(ShoppingList.getLocalizedString(
			"portionSizePrompt"), JLabel.RIGHT);
		portionField= new LimitedTextField2(
			numberFormat.format(recipe.getScaleFactor()), 60);
		portionField.setInputVerifier(new NumberVerifier(true));
		JLabel nameLabel= new JLabel(recipe.getUnitSymbol());
		calculateButton= new JButton(ShoppingList.getLocalizedString(
			"calculateButton"));
		calculateButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent event)
				{
					try
					{
						// scale the recipe using the current input fields
						double nbPersons=
							Double.parseDouble(personsField.getText());
						double portionSize=
							Double.parseDouble(portionField.getText());

						// A zero portion size is always rejected, and zero persons is accepted
						// only when the recipe has no servings. For example, persons 0 and portion
						// 2 on a recipe with 4 servings fails this test and goes to the else
						// branch.
						if (portionSize!=0 &&
							(nbPersons!=0 || recipe.getServings()==0))
						{
							recipe.setPortionsAndScale(nbPersons, portionSize);

							// scale the table view
							table.updateView();
						}


						// in case a field input was invalid, reset the fields
						else
						{
							// Rejected input beeps and restores both fields from the recipe's
							// current values, leaving the recipe unchanged.
							Toolkit.getDefaultToolkit().beep();
							portionField.setText(getNumberFormat().
								format(recipe.getScaleFactor()));
							personsField.setText(getNumberFormat().
								format(recipe.getPortions()));
						}
					}
					catch (NumberFormatException x)
					{
						// Empty or non-numeric text ends up here and is reverted the same way as a
						// rejected pair.
						Toolkit.getDefaultToolkit().beep();
						portionField.setText(getNumberFormat().format(
							recipe.getScaleFactor()));
						personsField.setText(getNumberFormat().format(
							recipe.getPortions()));
					}
				}
			});
		resetButton= new JButton(ShoppingList.getLocalizedString("resetButton"));
		resetButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent event)
				{
					// The servings and base amount go back into the fields, and then calculate is
					// clicked, so the reset values pass through the same check and scaling as
					// typed ones.
					personsField.setText(getNumberFormat().format(
						recipe.getServings()));
					portionField.setText(getNumberFormat().format(
						recipe.getBaseAmount()));
					calculateButton.doClick();
				}
			});

		// register the RETURN key for pressing the calculate button
		KeyStroke returnKey=
			KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
		// Enter is bound in each field's own focused input map, so it triggers calculate only
		// while that field has focus.
		personsField.getInputMap().put(returnKey, "calculate");
		personsField.getActionMap().put("calculate",
			new AbstractAction()
				{
					public void actionPerformed(ActionEvent event)
					{
						calculateButton.doClick();
					}
				});
		portionField.getInputMap().put(returnKey, "calculate");
		portionField.getActionMap().put("calculate",
			new AbstractAction()
				{
					public void actionPerformed(ActionEvent event)
					{
						calculateButton.doClick();
					}
				});

		GridBagPanel panel= new GridBagPanel();
		panel.setOpaque(false);

		// transparent spacer panel
		JPanel innerPanel= new JPanel();
		innerPanel.setOpaque(false);

		// without a number of persons, only the yield can be edited
		if (recipe.getPortions()==0)
		{
			// When the recipe has no persons count, the persons field is disabled and left out of
			// the panel further down, and the portion label asks for the yield instead.
			personsField.setEnabled(false);

			portionLabel.setText(ShoppingList.getLocalizedString("yieldPrompt"));
		}

		// Each component takes the next value of this counter as its first position argument, so
		// leaving out the persons label and field moves every later component two places earlier.
		int row=0;

		// put the spacer first
		panel.addComponent(innerPanel, row++, 0, 1, 1, 0, 0,
			0.0, 1.0, 1);

		if (recipe.getPortions()!=0)
		{
			// add number of persons label
			panel.addComponentWithInsets(personsLabel, row++, 0, 1, 1,
				2, 2, 0, 0, 0.0, 0.0, 2);

			// add number of persons field
			panel.addComponentWithInsets(personsField, row++, 0, 1, 1,
				2, 2, 0, 0, 0.0, 0.0, 2);
		}

		// add portion size label
		panel.addComponentWithInsets(portionLabel, row++, 0, 1, 1,
			2, 2, 0, 0, 0.0, 0.0, 2);

		// add portion size field
		panel.addComponentWithInsets(portionField, row++, 0, 1, 1,
			2, 2, 0, 0, 0.0, 0.0, 2);

		// add the label next to the portion size
		panel.addComponentWithInsets(nameLabel, row++, 0, 1, 1,
			2, 2, 0, 0, 0.0, 0.0, 2);

		// add calculate button
		panel.addComponentWithInsets(calculateButton, row++, 0, 1, 1,
			2, 2, 0, 0, 0.0, 0.0, 2);

		// add reset button
		panel.addComponentWithInsets(resetButton, row++, 0, 1, 1,
			2, 2, 0, 0, 0.0, 0.0, 2);

		// The whole input panel becomes a single tool bar item that follows the four buttons.
		toolBar.add(panel);

		// The tool bar goes to the north, above the table that initialize placed in the centre.
		getContentPane().add(toolBar, BorderLayout.NORTH);
	}

	// display the cooking view for the scaled recipe

	public void showCookingView()
	{
		RecipeExporter.openRecipeWindow(this, recipe);
	}

	// WARNING: overrides JFrame.dispose()

	public void dispose()
	{
		// After the window is released, the frame drops the notifier registration made in the
		// constructor and then releases the table.
		super.dispose();

		// inform the notifier that we don't need notifications anymore
		MainTabbedPane.tabStateNotifier.unregister(this);

		// release the table
		table.release();
	}

	/**
	 * Returns the single formatter shared by all frames, the same instance that filled the fields
	 * initially.
	 */
	static NumberFormat getNumberFormat()
	{
		return numberFormat;
	}
}
