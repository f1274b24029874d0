/*
 * Hosts the recipe area of the main window, swapping one scroll pane between a cookbook view and a
 * recipe editor and swapping the frame's menu bar to match. openEditor sets the editing flag,
 * installs the editor menu bar and starts a modal edit on the main frame. closeEditor reverses
 * each of those steps, so the two calls must come in pairs. While editing is set, refresh,
 * ingredient, help and close requests go to the editor view, otherwise to the cookbook view.
 */
package norrirex.shoppinglist;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

public class RecipeTabPane extends JScrollPane {
	private CookbookPanel bookView;
	private RecipeEditorView editorView;
	private FileMenu fileMenu;
	private AccountMenu toolsMenu;
	private CookbookMenu cookbooksMenu;
	private JMenuBar normalMenuBar = new JMenuBar();
	private JMenuBar editMenuBar = new JMenuBar();
	private boolean editing = false;
	/**
	 * Set by openEditor and cleared in closeEditor; tells closeEditor it may reset the cookbook
	 * selection.
	 */
	private boolean returnAfterEdit = false;
	private MainTabbedPane mainFrame;
	protected Vector listeners = new Vector();
	private HelpMenu recipesHelp;
	private HelpMenu editorHelp;
	public RecipeTabPane(MainTabbedPane mainFrame, Category3 context) {
		super();
		this.mainFrame = mainFrame;
		recipesHelp = mainFrame.createHelpMenu("recipes.html");
		editorHelp = mainFrame.createHelpMenu("recipeEditor.html");
		setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);		
		// Views are created before the menus because every menu is built around bookView or
		// editorView.
		createViews(context);
		buildMenus();
		bookView.setActionsEnabled(false); //Disable all actions
	}
	private void buildMenus() {
		fileMenu = new FileMenu(ShoppingList.getLocalizedString("fileMenu"),bookView);
		normalMenuBar.add(fileMenu);
		// Each bar gets its own edit and window menus, since a Swing component can sit in only one
		// container at a time.
		normalMenuBar.add(mainFrame.createEditMenu());
		toolsMenu = new AccountMenu(ShoppingList.getLocalizedString("toolsMenu"),bookView);
		normalMenuBar.add(toolsMenu);
		cookbooksMenu = new CookbookMenu(ShoppingList.getLocalizedString("cookbooksMenu"),bookView,ShoppingList.getPreference("cookbookAtStart"));
		normalMenuBar.add(cookbooksMenu);
		normalMenuBar.add(mainFrame.createWindowMenu());
		normalMenuBar.add(recipesHelp);
		
		// The editing bar has no cookbooks menu; its file and tools menus act on the editor view.
		editMenuBar.add(new SublistFileMenu(ShoppingList.getLocalizedString("fileMenu"),editorView));
		editMenuBar.add(mainFrame.createEditMenu());
		editMenuBar.add(new ItemMenu(ShoppingList.getLocalizedString("toolsMenu"),editorView));
		editMenuBar.add(mainFrame.createWindowMenu());
		editMenuBar.add(editorHelp);
	}
	
	public JMenuBar getMenuBar() {
		return normalMenuBar;
	}
	
	private void createViews(Category3 context) {
		bookView = new CookbookPanel(this,context);
		editorView = new RecipeEditorView(this);
		setViewportView(bookView);
	}
	protected void refreshTools() {
		toolsMenu.refreshLabels();
	}
	/**
	 * Passes the same ten flags to the file, tools and cookbooks menus of the normal bar; the
	 * editing bar is not updated here.
	 */
	protected void setMenuStates(boolean managing, boolean selected, boolean buying, boolean selectedBuy, boolean managingKnown, boolean haveRecipeSelected, boolean editingRecipe, boolean recipesHidden, boolean itemsHidden, boolean reinitialized) {
		fileMenu.setMenuState(managing,selected,buying,selectedBuy,managingKnown,haveRecipeSelected,editingRecipe,recipesHidden,itemsHidden,reinitialized);
		toolsMenu.refreshState(managing,selected,buying,selectedBuy,managingKnown,haveRecipeSelected,editingRecipe,recipesHidden,itemsHidden,reinitialized);
		cookbooksMenu.setMenuState(managing,selected,buying,selectedBuy,managingKnown,haveRecipeSelected,editingRecipe,recipesHidden,itemsHidden,reinitialized);
	}
	
	public void refreshCurrent() {
		if (editing) editorView.refreshEditing();
		else bookView.refreshDisplay();
	}
	public void setItem(Category3 context) {
		bookView.setContext(context);
	}
	protected void refreshFrame() {
		mainFrame.markShoppingListDirty();
	}
	public void refreshIngredientsView() {
		if (editing) editorView.stopEditing();
		else bookView.refreshIngredients();	
	}
	public void openEditor(Recipe toEdit, Vector existingNames, boolean hasOriginal, boolean returnAfter) {
		editing = true;
		returnAfterEdit = returnAfter;
		mainFrame.setMenuBar(editMenuBar);
		mainFrame.beginModalEdit();
		setViewportView(editorView);
		editorView.showRecipe(toEdit,existingNames,hasOriginal);
		requestFocus();		
	}
	public void closeEditor(Recipe newRecipe, boolean hasOriginal, boolean returnToSelection) {
		// The cookbook view is updated with the edited recipe before it is shown again.
		bookView.selectRecipe(newRecipe,hasOriginal);
		bookView.refreshRecipeList();
		editing = false;
		mainFrame.setMenuBar(normalMenuBar);
		mainFrame.endModalEdit();
		setViewportView(bookView);
		// Resets the selection only when openEditor asked for it, the caller did not ask to return
		// to the selection, and the current recipe is still in the cookbook.
		if (returnAfterEdit && !returnToSelection && bookView.getCookbook().indexOfRecipe(bookView.getCurrentRecipe()) != -1) {
			bookView.resetSelection();
		}
		// Cleared so the next edit starts without a pending reset.
		returnAfterEdit = false;
		refreshCurrent();
		requestFocus();
	}
	protected void refreshCookbooks() {
		cookbooksMenu.refresh();
	}
	public boolean confirmClose() {
		if (editing) {
			int result = JOptionPane.showConfirmDialog(RecipeTabPane.this,ShoppingList.getLocalizedString("saveRecipeBeforeQuitMss"));
			// Cancel or closing the dialog keeps the tab open; Yes passes the recipe to
			// toggleViewMode, No discards the edits, and both then allow the close.
			if (result==JOptionPane.CANCEL_OPTION || result==JOptionPane.CLOSED_OPTION) return false;
			else if (result==JOptionPane.YES_OPTION) {
				editorView.toggleViewMode();
			} else { //NO Option
				editorView.discardChanges();
			}
		}
		return true;
		
	}
		
	public MainTabbedPane getMainFrame() {
		return mainFrame;
	}

	public CookbookPanel getBookView() {
		return bookView;
	}

	protected void showHelp() {
		if (editing) editorHelp.showHelp();
		else recipesHelp.showHelp();
	}
	/**
	 * Each registered Callback receives the recipe, in the order the callbacks were added.
	 */
	protected void fireChange(Recipe newRecipe) {
		for (Enumeration en = listeners.elements(); en.hasMoreElements();) {
			((Callback)en.nextElement()).handle(newRecipe);
		}
	}
	public void addListener(Callback toExecute) {
		listeners.add(toExecute);
	}
	public String getTitle() {
		// An open cookbook puts its default item name in the title; otherwise the generic recipe
		// manager title is used.
		if (bookView.getCookbook().isOpenCookbook()) {
			return ShoppingList.menuAppName+" - "+bookView.getCookbook().getDefaultItemName();
		} else {
			return ShoppingList.menuAppName+" - "+ShoppingList.getLocalizedString("recipeManagerTitle");
		}
	}
	public FileMenu getFileMenu() {
		return fileMenu;
	}
}
