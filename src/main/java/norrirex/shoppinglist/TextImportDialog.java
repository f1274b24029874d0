/*
 * Modal dialog where the user reviews and edits recipe text, picks its format, and imports it. The
 * constructor guesses the format from the start of the text, builds a toolbar and an editable text
 * pane, centers the dialog, and shows it; being modal, it blocks until disposed. Import closes the
 * dialog and runs the chosen format's reader on the edited text under a ProgressRunner. It then
 * passes the recipes to ImportManagerDialog and merges them into the cookbook only if that dialog
 * was saved. Escape, the cancel button and closing the window all dispose without importing.
 */
package norrirex.shoppinglist;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

public class TextImportDialog extends JDialog{

	/**
	 * Used as the fallback label from detectFormat. Any combo choice not matched in importRecipes,
	 * this one included, goes to RecipeImporter2.
	 */
	public static final String plainTextFormatLabel = ShoppingList.getLocalizedString("plainTextFormatItem")+" (.txt)"; 	
	/**
	 * These labels are compared as exact strings in detectFormat and importRecipes, so changing
	 * one means changing all three places.
	 */
	public static final String[] formatNames={
			"Shop'NCook (.scx)",
			"Meal-Master (.mm)",
			"MasterCook (.mxp)",
			"MasterCook (.mx2)",
			"Now You're Cooking (.txt)",
			"TheRecipeManager (.txt)",
			plainTextFormatLabel
	};

	JToolBar toolBar;

	JComboBox fileTypeCombo;
	JButton importButton;
	JButton cancelButton;

	JEditorPane editorPane;

	/**
	 * Supplies the context passed to every reader, and the cookbook that receives imported
	 * recipes.
	 */
	CookbookPanel mainWindow;

	String importText;
	String detectedFormat;
	/**
	 * Set to true only after ImportManagerDialog reports that the user saved.
	 */
	boolean imported=false;
	
	
	public TextImportDialog(JFrame parent, CookbookPanel mainWindow, String importText){
		super(parent, ShoppingList.getLocalizedString("importEditorTitle"), true);

		// Escape is bound for the whole window, so it closes the dialog whichever component has
		// focus.
		KeyStroke escape=KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
		((JComponent) getContentPane()).getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(escape, "cancelImport");
		((JComponent) getContentPane()).getActionMap().put("cancelImport", new AbstractAction(){
			public void actionPerformed(ActionEvent e){
				dispose();
			}
		});

		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		this.mainWindow=mainWindow;
		this.importText=importText;
		// Must run before buildLayout, because buildToolBar preselects detectedFormat in the combo
		// box.
		detectedFormat=detectFormat();
		buildLayout();		
		setSize(500,550);
		addNotify();
		Point screenCenter=ShoppingList.getScreenCenter();
		// Centers the dialog on the screen: with a center of (960, 540) and a size of 500x550, the
		// top-left corner lands at (710, 265).
		setLocation(screenCenter.x-getSize().width/2, screenCenter.y-getSize().height/2);
		// For this modal dialog the call returns only after it is disposed, so wasImported is
		// meaningful once the constructor has returned.
		show();		
	}

	public void buildLayout(){
		getContentPane().setLayout(new BorderLayout());
		
		buildToolBar();
		getContentPane().add(toolBar, BorderLayout.NORTH);
		
		// The user may edit this text; importRecipes reads the pane rather than importText, so the
		// edits are what gets imported.
		editorPane=new JEditorPane("text/plain", importText);
		editorPane.setCaretPosition(0);
		editorPane.setEditable(true);

		JScrollPane edScrollPane=new JScrollPane(editorPane);
		edScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		getContentPane().add(edScrollPane, BorderLayout.CENTER);		
	}

	public void buildToolBar(){

		toolBar=new JToolBar();
		toolBar.setFloatable(false);
		toolBar.setBackground(ShoppingList.getMenuBarColor());

		
		cancelButton=UiUtil.createIconTooltipMnemonicButton(
				UiUtil.loadIcon("quitCancel.png"),
				ShoppingList.getLocalizedString("cancelImportButtonText"),
				ShoppingList.getLocalizedString("cancelImportTip"),
                                KeyEvent.VK_ESCAPE);		
		cancelButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				cancel();
			}
		});
		toolBar.add(cancelButton);

		importButton=UiUtil.createIconTooltipMnemonicButton(
				UiUtil.loadIcon("import.png"),
				ShoppingList.getLocalizedString("browserImportButtonText"),
				ShoppingList.getLocalizedString("browserImportTip"),
				KeyEvent.VK_I);
		importButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				importRecipes();
			}
		});
		toolBar.add(importButton);

		fileTypeCombo=new FixedWidthComboBox(formatNames, 140);
		fileTypeCombo.setBackground(ShoppingList.getMenuBarColor());
		fileTypeCombo.setEditable(false);
		fileTypeCombo.setSelectedItem(detectedFormat);
		
		GridBagPanel panel=new GridBagPanel();
		panel.setOpaque(false);


		// The label goes in the first row. The combo box sits between transparent filler panels
		// that carry the weights, so the label and combo keep their natural size inside the
		// toolbar.
		int y=0;
		panel.addComponentWithInsets(new JLabel(ShoppingList.getLocalizedString("fileTypePrompt"), SwingConstants.RIGHT), y++, 1, 1, 1, 10, 5, 0, 0, 0.0, 0.0, GridBagConstraints.HORIZONTAL);
		JPanel p=new JPanel();
		p.setOpaque(false);
		panel.addComponent(p, y, 0, 1, 1, 0, 0, 0.0, 1.0, GridBagConstraints.BOTH);
		panel.addComponent(fileTypeCombo, y, 1, 1, 1, 0, 0, 0.0, 0.0, GridBagConstraints.NONE);

		p=new JPanel();
		p.setOpaque(false);
		panel.addComponent(p, y++, 2, 1, 1, 0, 0, 0.0, 1.0, GridBagConstraints.BOTH);
		p=new JPanel();
		p.setOpaque(false);
		panel.addComponent(p, y, 0, 1, 3, 0, 0, 1.0, 0.0, GridBagConstraints.BOTH);
		toolBar.add(panel);
	}

	// Guesses the import format from the first 400 characters of the text
	private String detectFormat(){
		String header=importText;
		// Text of 400 characters or fewer is searched whole.
		if (importText.length()>400) {
			header=importText.substring(0, 400);
		}
		if (header.indexOf("<ShopNCook")>-1)
			return "Shop'NCook (.scx)";
		else if (header.indexOf("<mx2")>-1)
			return "MasterCook (.mx2)";
		else if (header.indexOf("Meal-Master")>-1)
			return "Meal-Master (.mm)";
		else if (header.indexOf("MasterCook")>-1 || header.indexOf("BigOven")>-1)
			return "MasterCook (.mxp)";
		else if (header.indexOf("@@@@@ Now You're Cooking! Export Format")>-1)
			return "Now You're Cooking (.txt)";
		else if (header.indexOf("* Exported from TheRecipeManager *")>-1)
			return "TheRecipeManager (.txt)";
		else
			return plainTextFormatLabel;		 
	}

	public Locale userLocale(){
		return ShoppingList.getDefaultLocale();		
	}


	/**
	 * The dialog is closed first; the combo selection and editor text are still read afterwards,
	 * inside the task. A failure at any step ends in one of the catch blocks below, and imported
	 * is then left false.
	 */
	public void importRecipes(){
		dispose();
		try{
			// Final so the anonymous task can add to it; it collects the recipes returned by
			// whichever reader runs.
			final Vector recipes=new Vector();
			
			// The task holds the edited text, and each reader is given the task itself (this) as
			// its source.
			CountingStringTask importTask=new CountingStringTask(editorPane.getText()){
					
				
				public void execute() throws Exception{				
					Vector imported;
					String formatName;
					formatName=(String)fileTypeCombo.getSelectedItem();

					// Chooses the reader by exact combo label; anything that is not matched falls
					// through to RecipeImporter2.
					if (formatName.equals("Shop'NCook (.scx)"))
						imported=(new FontMetricsUtil(mainWindow.getContext(), this)).readRecipes();
					else if (formatName.equals("Meal-Master (.mm)"))
						imported=(new MealMasterReader(mainWindow.getContext(), this, userLocale())).getRecipes();
					else if (formatName.equals("MasterCook (.mxp)"))
						imported=(new RecipeParser2(mainWindow.getContext(), this, userLocale())).getRecipes();
					else if (formatName.equals("MasterCook (.mx2)"))
						imported=(new CookbookParser(mainWindow.getContext(), this, userLocale())).getResult();
					else if (formatName.equals("Now You're Cooking (.txt)"))
						imported=(new RecipeImporter(mainWindow.getContext(), this, userLocale())).getRecipes();
					else if (formatName.equals("TheRecipeManager (.txt)"))
						imported=(new RecipeManagerParser(mainWindow.getContext(), this, userLocale())).getRecipes();
					else
						imported=(new RecipeImporter2(mainWindow.getContext(), this, userLocale())).getRecipes();

					Enumeration en=imported.elements();
					while(en.hasMoreElements()){
						recipes.add(en.nextElement());
					}
				}
			};

			ProgressRunner pd=new ProgressRunner(importTask, ShoppingList.getLocalizedString("importProgressTitle"));
			pd.start2();

			// A cancelled task counts as a failure. Its stored error is rethrown after an attempt
			// to close the task, and any exception from close is dropped so the original error is
			// what the catch blocks see.
			if (importTask.isCancelled()) {
				Exception error=importTask.getError();
				try{
					importTask.close();
				}catch(Exception e){
					// ignored, the original error is rethrown below
				}
				throw error;
			}

			// Recipes reach the cookbook only if this dialog reports that it was saved.
			ImportManagerDialog subimportDialog=new ImportManagerDialog(new JFrame(), mainWindow, recipes, ShoppingList.getLocalizedString("defaultImportCategory"));
            if (subimportDialog.isSaved()){
                subimportDialog.applyCategory();
                Cookbook rs=mainWindow.getCookbook();
                // Merges the recipes into the cookbook, then shows the category picked in
                // ImportManagerDialog.
                rs.updateRecipes(recipes);
                if (rs.isSingleChapterMode())
                    rs.selectMode(0);
                mainWindow.setCategory(subimportDialog.getSelectedCategory());
                imported=true;
            }
        } catch(ListException e){
			// A ListException from the import shows a purchase notice instead of an error.
			PurchaseDialog.showPurchaseNotice(ShoppingList.getLocalizedString("maxUnregisteredRecNbReachedWarning"));        
        } catch (LockedCookbookException e){
            UiUtil.showMessage(ShoppingList.getLocalizedString("importIntoLockedCookbookWarning"));
		} catch(Exception ex) {
			// Any other failure prints a stack trace and shows a general import-failed message.
			ex.printStackTrace();
			JOptionPane.showMessageDialog(this, ShoppingList.getLocalizedString("importRecipeFailedMss"));
		}
	}

	public void cancel(){
		dispose();
	}

    public boolean wasImported(){ return imported; }

}
