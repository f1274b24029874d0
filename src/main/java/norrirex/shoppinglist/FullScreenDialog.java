/*
 * Shows one recipe in an undecorated, modal, full-screen dialog that the user pages through with
 * toolbar buttons or keys. While it is open, the global title, subtitle and text font preferences
 * are swapped for the cooking-view ones; the old values are kept in fields, and dispose writes
 * them back before leaving full-screen mode. The back and forward page actions are built in the
 * constructor before bindKeys runs, because bindKeys reuses them. A click on the dialog, panel or
 * viewport, the close button, Escape and menu-shortcut W all dispose the dialog.
 */
package norrirex.shoppinglist;

import java.awt.BorderLayout;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JScrollBar;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;

/**
 * Full screen modal dialog for viewing the cooking steps of a recipe.
 */
public class FullScreenDialog extends JDialog
{

	/**
	 * Assigned as the constructor's last step and read by dispose to clear the full-screen window.
	 */
	GraphicsDevice screenDevice = null;
	/**
	 * Copies of the nine font preferences taken when the dialog opens. loadFontSettings fills them
	 * and restoreFontSettings writes them back.
	 */
	String titleFontSize;
	String subtitleFontSize;
	String textFontSize;
	String titleFontStyle;
	String subtitleFontStyle;
	String textFontStyle;
	String titleFontFamily;
	String subtitleFontFamily;
	String textFontFamily;
	RecipeDetailPanel listPanel;
	/**
	 * Built in the constructor and shared with bindKeys, which maps the menu-shortcut arrow keys
	 * to these same actions.
	 */
	Action forwardAction;
	Action backAction;

	public FullScreenDialog(JFrame owner, Recipe aRecipe)
	{
		super(owner, true);

		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setUndecorated(true);
		setResizable(false);
		// Runs before the detail panel is created, so the cooking-view preferences are already in
		// place while RecipeDetailPanel is constructed and given the recipe.
		loadFontSettings();
		((JComponent) getContentPane()).setBorder(
			BorderFactory.createEmptyBorder(20, 20, 20, 20));

		listPanel = new RecipeDetailPanel(true);
		listPanel.setBorder(
			BorderFactory.createEmptyBorder(5, 5, 5, 5));

		listPanel.setRecipe(aRecipe);
		getContentPane().add(listPanel, BorderLayout.CENTER);

		JToolBar toolBar = new JToolBar();
		toolBar.setFloatable(false);
		toolBar.setBackground(ShoppingList.getMenuBarColor());
		JButton button = new JButton(UiUtil.loadScaledIcon("back.png", 40));
		backAction = new AbstractAction()
		{
			public void actionPerformed(ActionEvent e)
			{
				JScrollBar scrollBar = listPanel.getVerticalScrollBar();
				int option = -1;
				// Page step upward. It uses the block increment, unlike the plain arrow keys,
				// which use the unit increment.
				int unitIncrement = scrollBar.getBlockIncrement(option);
				// Beeps when already at the top. Otherwise it moves up one block, clamping to the
				// minimum. Example: minimum 0, block 200 and value 150 gives 150 - 200 = -50,
				// which is not above 0, so the value becomes 0.
				if (scrollBar.getValue() == scrollBar.getMinimum())
				{
					Toolkit.getDefaultToolkit().beep();
				} else if (scrollBar.getValue() - unitIncrement > scrollBar.getMinimum())
				{
					scrollBar.setValue(
						scrollBar.getValue() - unitIncrement);
				} else
				{
					scrollBar.setValue(scrollBar.getMinimum());
				}
			}
		};
		button.addActionListener(backAction);
		toolBar.add(button);
		button = new JButton(UiUtil.loadScaledIcon("forward.png", 40));
		forwardAction = new AbstractAction()
		{
			public void actionPerformed(ActionEvent e)
			{
				JScrollBar scrollBar = listPanel.getVerticalScrollBar();
				int option = 1;
				int unitIncrement = scrollBar.getBlockIncrement(option);
				// Beeps once the value is within one block of the maximum. Otherwise it steps
				// down, jumping to the maximum when one more step would land within a block of it.
				// Example: maximum 1000 and block 200: value 500 goes to 700 because 700 < 800,
				// while value 650 goes to 1000 because 850 is not below 800.
				if (scrollBar.getValue() >= scrollBar.getMaximum() - unitIncrement)
				{
					Toolkit.getDefaultToolkit().beep();
				} else if (scrollBar.getValue() + unitIncrement < scrollBar.getMaximum() - unitIncrement)
				{
					scrollBar.setValue(
						scrollBar.getValue() + unitIncrement);
				} else
				{
					scrollBar.setValue(scrollBar.getMaximum());
				}
			}
		};
		button.addActionListener(forwardAction);
		toolBar.add(button);
		button = new JButton(UiUtil.loadScaledIcon("close.png", 40));
		ActionListener al = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				FullScreenDialog.this.dispose();
			}
		};
		button.addActionListener(al);
		toolBar.add(button);
		getContentPane().add(toolBar, BorderLayout.NORTH);
		// WHEN_ANCESTOR_OF_FOCUSED_COMPONENT maps fire only while focus is on or inside the
		// component holding them. Binding all four components keeps the keys working wherever
		// focus sits.
		bindKeys((JComponent) getContentPane());
		bindKeys(toolBar);
		bindKeys(listPanel);
		bindKeys(listPanel.getViewport());
		// Lets the content pane itself hold focus, which also satisfies its ancestor-of-focus
		// bindings.
		getContentPane().setFocusable(true);
		MouseAdapter mouseAdapter = new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				FullScreenDialog.this.dispose();
			}
		};
		this.addMouseListener(mouseAdapter);
		listPanel.addMouseListener(mouseAdapter);
		listPanel.getViewport().addMouseListener(mouseAdapter);

		screenDevice =
			GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
		// setFullScreenWindow makes this dialog the full-screen window of the default screen, so
		// it comes after all components are added.
		screenDevice.setFullScreenWindow(this);
	}

	/**
	 * Binds the scrolling and closing keys to the given component.
	 */
	private void bindKeys(JComponent c)
	{

		KeyStroke upKey = KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0);
		c.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(upKey, "moveUp");
		c.getActionMap().put("moveUp", new AbstractAction()
		{
			public void actionPerformed(ActionEvent e)
			{
				JScrollBar scrollBar = listPanel.getVerticalScrollBar();
				int option = -1;
				// Plain arrows move by one unit with no beep or clamping here. The scroll bar's
				// range model keeps the value inside its bounds.
				int unitIncrement = scrollBar.getUnitIncrement(option);
				scrollBar.setValue(scrollBar.getValue() - unitIncrement);
			}
		});

		KeyStroke downKey = KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0);
		c.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
			downKey,
			"moveDown");
		c.getActionMap().put("moveDown", new AbstractAction()
		{
			public void actionPerformed(ActionEvent e)
			{
				JScrollBar scrollBar = listPanel.getVerticalScrollBar();
				int option = 1;
				int unitIncrement = scrollBar.getUnitIncrement(option);
				scrollBar.setValue(scrollBar.getValue() + unitIncrement);
			}
		});

		KeyStroke aStroke =
			KeyStroke.getKeyStroke(
				KeyEvent.VK_UP,
				Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());
		c.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(aStroke,
			"moveBlockUp");
		// The menu-shortcut arrows reuse the page actions, so backAction and forwardAction must
		// exist before bindKeys is called.
		c.getActionMap().put("moveBlockUp", backAction);

		KeyStroke aStroke2 =
			KeyStroke.getKeyStroke(
				KeyEvent.VK_DOWN,
				Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());
		c.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
			aStroke2,
			"moveBlockDown");
		c.getActionMap().put("moveBlockDown", forwardAction);

		// The close bindings always go on the content pane with WHEN_IN_FOCUSED_WINDOW, whatever
		// component was passed in. They therefore fire anywhere in the dialog, and repeated calls
		// only overwrite the same entries.
		KeyStroke webKey =
			KeyStroke.getKeyStroke(
				KeyEvent.VK_W,
				Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());
		((JComponent) getContentPane()).getInputMap(
			JComponent.WHEN_IN_FOCUSED_WINDOW).put(
			webKey,
			"close");
		KeyStroke escapeKey = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
		((JComponent) getContentPane()).getInputMap(
			JComponent.WHEN_IN_FOCUSED_WINDOW).put(
			escapeKey,
			"close");
		((JComponent) getContentPane()).getActionMap().put(
			"close",
			new AbstractAction()
		{
			public void actionPerformed(ActionEvent e)
			{
				FullScreenDialog.this.dispose();
			}
		});
	}

	/**
	 * Saves the current title, subtitle and text preferences. It then overwrites each size, style
	 * and family with the single cooking-view size, style and family, so all three text levels
	 * share one font while the dialog is open.
	 */
	private void loadFontSettings()
	{
		//load current font settigns 
		titleFontSize = ShoppingList.getPreference("titleFontSize");
		subtitleFontSize = ShoppingList.getPreference("subtitleFontSize");
		textFontSize = ShoppingList.getPreference("textFontSize");
		titleFontStyle = ShoppingList.getPreference("titleFontStyle");
		subtitleFontStyle = ShoppingList.getPreference("subtitleFontStyle");
		textFontStyle = ShoppingList.getPreference("textFontStyle");
		titleFontFamily = ShoppingList.getPreference("titleFontFamily");
		subtitleFontFamily = ShoppingList.getPreference("subtitleFontFamily");
		textFontFamily = ShoppingList.getPreference("textFontFamily");

		//use cookingview font settings 
		ShoppingList.setPreference(
			"titleFontSize",
			ShoppingList.getPreference("cookingViewFontSize"));
		ShoppingList.setPreference(
			"subtitleFontSize",
			ShoppingList.getPreference("cookingViewFontSize"));
		ShoppingList.setPreference(
			"textFontSize",
			ShoppingList.getPreference("cookingViewFontSize"));
		ShoppingList.setPreference(
			"titleFontStyle",
			ShoppingList.getPreference("cookingViewFontStyle"));
		ShoppingList.setPreference(
			"subtitleFontStyle",
			ShoppingList.getPreference("cookingViewFontStyle"));
		ShoppingList.setPreference(
			"textFontStyle",
			ShoppingList.getPreference("cookingViewFontStyle"));
		ShoppingList.setPreference(
			"titleFontFamily",
			ShoppingList.getPreference("cookingViewFontFamily"));
		ShoppingList.setPreference(
			"subtitleFontFamily",
			ShoppingList.getPreference("cookingViewFontFamily"));
		ShoppingList.setPreference(
			"textFontFamily",
			ShoppingList.getPreference("cookingViewFontFamily"));
	}

	/**
	 * Writes back exactly the values saved by loadFontSettings; dispose is its only caller.
	 */
	private void restoreFontSettings()
	{
		//restore current font settigns 
		ShoppingList.setPreference("titleFontSize", titleFontSize);
		ShoppingList.setPreference("subtitleFontSize", subtitleFontSize);
		ShoppingList.setPreference("textFontSize", textFontSize);
		ShoppingList.setPreference("titleFontStyle", titleFontStyle);
		ShoppingList.setPreference("subtitleFontStyle", subtitleFontStyle);
		ShoppingList.setPreference("textFontStyle", textFontStyle);
		ShoppingList.setPreference("titleFontFamily", titleFontFamily);
		ShoppingList.setPreference("subtitleFontFamily", subtitleFontFamily);
		ShoppingList.setPreference("textFontFamily", textFontFamily);
	}

	/**
	 * Disposes of the window
	 */
	public void dispose()
	{
		// Order: fonts are restored first, then the window is released, then full-screen mode is
		// cleared on the saved device.
		restoreFontSettings();
		super.dispose();
		screenDevice.setFullScreenWindow(null);
	}
}
