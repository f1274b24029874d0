package norrirex.shoppinglist;

import java.awt.GridBagConstraints;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.mail.MessagingException;
import javax.mail.internet.AddressException;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class RecipeExporter {
	public static int CANCEL = 0, MENU_ONLY = 1,
			RECIPES_ONLY = 2, MENU_AND_RECIPES = 3;
	public static int SELECTED_RECIPES_ONLY = 1, LINKED_RECIPES = 2;
	public static int NO_SCALE = 0, SCALE_PERSONS = 1, SCALE_YIELD = 2,
			SCALE_ALL = 3;
	public final static String PLAIN_TEXT_FORMAT
			= ShoppingList.getLocalizedString("plainTextFormatItem");
	public final static String PLAIN_TEXT_LINE_BREAK_FORMAT
			= ShoppingList.getLocalizedString("plainTextWithLineBreakFormatItem");
	private static String currentDirectory = System.getProperty("user.dir");
	private static NumberFormat integerFormat = NumberFormat.getIntegerInstance(Locale.ENGLISH);
	private static PageFormat pageFormat = null;
	
	static {
		integerFormat.setGroupingUsed(false);
	}
	
	
	public static void setCurrentDirectory(String currentDirectory) {
		RecipeExporter.currentDirectory = currentDirectory;
	}
	
	
	public static String getCurrentDirectory() {
		return RecipeExporter.currentDirectory;
	}
	
	
	public static void openRecipePrintPreview(final Recipe recipe) {
		SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					try {
						Recipe scaledRecipe = recipe.scaledCopy(recipe.getCategory(),
								false, 0, false, recipe.getServings(),
								recipe.getScaleFactor(), ShoppingList.getPreference("useSubstitutionsWhenScaled").equals("true"));
						scaledRecipe.setSourceId(recipe.getSourceId());
						scaledRecipe.setOriginalServings(recipe.getServings(), recipe.getBaseAmount());
						scaledRecipe.setRecipeList(recipe.getRecipeList());
						scaledRecipe.refreshAll();
						scaledRecipe.setScaled(true);
						String notes = "";
						if (recipe.getRecipeList() instanceof Cookbook) {
							notes = ((Cookbook) recipe.getRecipeList()).getNotes();
						}	
						new ScaledRecipeFrame(scaledRecipe, notes);
					} catch (IOException ioee) {
						ioee.printStackTrace();
					}
				}
			});
	}
	
	
	public static Recipe scaleRecipe(JComponent parent, Recipe recipe) {
		GridBagPanel p = new GridBagPanel();
		GridBagPanel p2 = new GridBagPanel();
		final JTextField title = new LimitedTextField2(recipe.getName(), 300);
		p2.addComponent(new JLabel(ShoppingList.getLocalizedString("recipeTitlePrompt")),
				0, 0, 1, 1, 5, 0, 0.0, 0.0, 2);
		p2.addComponent(title, 1, 0, 1, 1, 5, 0, 1.0, 0.0, GridBagConstraints.HORIZONTAL);
		p.addComponent(p2, 0, 0, 1, 1, 0, 5, 1.0, 0.0, GridBagConstraints.HORIZONTAL);
		GridBagPanel yieldPanel = new GridBagPanel();
		final JTextField qty = new LimitedTextField2(String.valueOf(recipe.getBaseAmount()), 60);
		qty.setInputVerifier(new NumberVerifier(true));
		final JTextField persons = new LimitedTextField2(integerFormat.format(
				Math.floor(recipe.getServings())), 60);
		persons.setInputVerifier(new NumberVerifier(true));		
		if (recipe.getServings() == 0) {
			yieldPanel.addComponent(new JLabel(ShoppingList.getLocalizedString("yieldPrompt")),
					0, 0, 1, 1, 5, 0, 0.0, 0.0, 2);
			yieldPanel.addComponent(qty, 1, 0, 1, 1, 5, 0, 0.0, 0.0, GridBagConstraints.NONE);
			yieldPanel.addComponent(new JLabel(recipe.getUnitSymbol()), 2, 0, 1, 1,
					5, 0, 1.0, 0.0, 2);	
		} else {
			yieldPanel.addComponentWithInsets(new JLabel(ShoppingList.getLocalizedString("nbPersonsPrompt")),
					0, 0, 1, 1, 5, 0, 0, 0, 0.0, 0.0, 2);
			yieldPanel.addComponentWithInsets(persons, 1, 0, 1, 1,
					0, 10, 0, 0, 0.0, 0.0, 0);
			yieldPanel.addComponentWithInsets(new JLabel(ShoppingList.getLocalizedString("portionSizePrompt")),
					2, 0, 1, 1, 10, 0, 0, 0, 0.0, 0.0, 2);
			yieldPanel.addComponent(qty, 3, 0, 1, 1, 0, 0, 0.0, 0.0, GridBagConstraints.NONE);
			yieldPanel.addComponentWithInsets(new JLabel(recipe.getUnitSymbol()), 4, 0, 1, 1,
					0, 5, 0, 0, 1.0, 0.0, 2);	
		}
		p.addComponent(yieldPanel, 0, 1, 1, 1, 0, 5, 1.0, 0.0, GridBagConstraints.HORIZONTAL);
		if (JOptionPane.showConfirmDialog(parent, p, null,
				JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION)
			return null;
		int nbPersons;
		double quantity;
		try {
			nbPersons = (int) Math.floor(Double.parseDouble(persons.getText()));
			if (nbPersons == 0)
				nbPersons = (int) Math.floor(recipe.getServings());
		} catch (NumberFormatException nfe) {
			nbPersons = (int) Math.floor(recipe.getServings());
		}
		try {
			quantity = Double.parseDouble(qty.getText());
		} catch (NumberFormatException nfe) {
			quantity = recipe.getBaseAmount();
		}			
		boolean convertWeightUnits = ShoppingList.getPreference(
				"convertVolumeToWeightUnitsWhenScaled").equals("true");
		int conversionType = Integer.parseInt(ShoppingList.getPreference(
				"weightUnitConversionTypeWhenScaled"));
		try {
			Recipe scaledRecipe = recipe.scaledCopy(
					recipe.getCategory(), convertWeightUnits, conversionType,
					ShoppingList.getPreference("scaleRecipeText").equals("true"),
					nbPersons, quantity, ShoppingList.getPreference("useSubstitutionsWhenScaled").equals("true"));
			scaledRecipe.setName(title.getText());
			return scaledRecipe;
		} catch (IOException ioee) {
			return null;
		}
	}
	
	
	/**
	 * Asks the user if selected recipes should be printed, or linked recipes too.
	 * If none of <code>recipes</code> is linked to other recipes, the dialog
	 * is not displayed and <code>SELECTED_RECIPES_ONLY</code> is returned.
	 * Recipes that are not loaded yet are loaded first; if the load fails,
	 * the error is only printed.
	 * @return <code>CANCEL</code> if the user canceled, <code>SELECTED_RECIPES_ONLY</code>
	 * if only the selected recipes are to be included or <code>LINKED_RECIPES</code>
	 * to add linked recipes to the list.
	 */
	public static int chooseRecipeScope(Recipe[] recipes) {
		// First check if any of the listed recipes is linked to others
		boolean hasLinkedRecipes = false;
		for (int i = 0; i < recipes.length && !hasLinkedRecipes; i++) {
			if (!recipes[i].isReady()) {
				try {
					recipes[i].load(true);
				} catch (IOException ioee) {
					ioee.printStackTrace();
				}
			}
			if (recipes[i].collectAll().size() > 1)
				hasLinkedRecipes = true;
		}
		if (hasLinkedRecipes) {
			// Ask the user if s/he wants to include linked recipes too
			GridBagPanel p = new GridBagPanel();
			JLabel label = new JLabel(ShoppingList.getLocalizedString("selectOptionPrompt"));
			JRadioButton selectedRecipeOnlyButton
					= new JRadioButton(ShoppingList.getLocalizedString("selectedRecipesOnlyButton"));
			JRadioButton linkedRecipesButton
					= new JRadioButton(ShoppingList.getLocalizedString("linkedRecipesButton"));
			ButtonGroup radioButtonGroup = new ButtonGroup();
			radioButtonGroup.add(selectedRecipeOnlyButton);
			radioButtonGroup.add(linkedRecipesButton);
			selectedRecipeOnlyButton.setSelected(true);
			p.addComponent(label, 0, 0, 1, 1, 5, 5, 0.0, 0.0, GridBagConstraints.HORIZONTAL);
			p.addComponent(selectedRecipeOnlyButton, 0, 2, 1, 1,
					5, 0, 0.0, 0.0, 2);
			p.addComponent(linkedRecipesButton, 0, 3, 1, 1,
					5, 0, 0.0, 0.0, 2);
			if (JOptionPane.showConfirmDialog(null, p, null,JOptionPane.OK_CANCEL_OPTION)
					!= JOptionPane.OK_OPTION)
				return CANCEL;
			if (linkedRecipesButton.isSelected())
				return LINKED_RECIPES;
			if (selectedRecipeOnlyButton.isSelected())
				return SELECTED_RECIPES_ONLY;
			return CANCEL;
		}
		return SELECTED_RECIPES_ONLY;
	}
	
	
	public static void printRecipes(Recipe[] recipes, boolean showNotes) {
		int scope = chooseRecipeScope(recipes);
		if (scope == CANCEL)
			return;
		if (scope == LINKED_RECIPES)
			printPageable(recipes, showNotes, true);
		else
			printPageable(recipes, showNotes, false);
	}
	
	
	/**
	 * Scales (and if necessary loads) all recipes in <code>recipes</code>
	 * to satisfy the scaling specifications. If <code>scaleMode</code>
	 * is one of <code>NO_SCALE</code> or <code>SCALE_PERSONS</code>
	 * and <code>includeLinks</code> is true, the returned array contains
	 * the recipes linked to the scaled version of the recipes in <code>recipes</code>.
	 * @param recipes recipes to scale and/or load
	 * @param includeLinks whether linked recipes are included in the returned
	 * array
	 * @param scaleMode whether and how the recipes in <code>recipes</code>
	 * should be scaled
	 * @return the input <code>recipes</code> if <code>scaleMode</code> is
	 * <code>NO_SCALE</code> and <code>includeLinks</code> is false;
	 * the scaled version of the recipes in <code>recipes</code> otherwise
	 */
	static Recipe[] prepareRecipes(Recipe[] recipes, boolean includeLinks, int scaleMode) {
		if (scaleMode == NO_SCALE && !includeLinks)
			return recipes;
		Recipe recipe;
		Vector recipeList = new Vector();
		for (int i = 0; i < recipes.length; i++) {
			if (!recipes[i].isReady()) {
				try {
					recipes[i].load(true);
				} catch (IOException ioee) {
					ioee.printStackTrace();
				}
			}
			if (scaleMode == SCALE_PERSONS || scaleMode == SCALE_ALL) {
				Recipe scaledRecipe = recipes[i];
				try {
					recipe = scaledRecipe.scaledCopy(scaledRecipe.getCategory(),
							false, 0, false,
							scaledRecipe.getServings(), scaledRecipe.getScaleFactor(), false);
					recipe.setSourceId(scaledRecipe.getSourceId());
					recipe.setRecipeList(scaledRecipe.getRecipeList());
					recipe.refreshAll();
					recipe.setScaled(true);
				} catch (IOException ioee) {
					ioee.printStackTrace();
					recipe = recipes[i];
				}
			} else if (scaleMode == SCALE_YIELD) {
				Recipe scaledRecipe = recipes[i];
				try {
					recipe = scaledRecipe.scaledCopy(scaledRecipe.getCategory(),
							false, 0, false, (int) Math.floor(scaledRecipe.getServings()),
							scaledRecipe.getBaseAmount(), false);
					recipe.setSourceId(scaledRecipe.getSourceId());
					recipe.setRecipeList(scaledRecipe.getRecipeList());
					recipe.refreshAll();
					recipe.setScaled(true);
				} catch (IOException ioee) {
					ioee.printStackTrace();
					recipe = recipes[i];
				}
			} else
				recipe = recipes[i];
			if (includeLinks) {
				if (scaleMode == NO_SCALE || scaleMode == SCALE_PERSONS) {
					recipeList.addAll(recipe.collectAll());
				} else {
					recipeList.add(recipe);
					Vector sourceRecipes = recipe.collectAll();
					sourceRecipes.remove(recipe);
					recipeList.addAll(Arrays.asList(prepareRecipes(
							(Recipe[]) sourceRecipes.toArray(new Recipe[0]),
							false, SCALE_YIELD)));
				}
			} else
				recipeList.add(recipe);
		}
		return (Recipe[]) recipeList.toArray(new Recipe[0]);
	}
	
	
	/**
	 * Returns a RecipePageable object formatting <code>recipes</code>,
	 * possibly including linked recipes (and their links) if <code>includeLinks</code>
	 * is true.
	 * @param recipes recipes to format
	 * @param includeLinks whether linked recipes are included.
	 * @param scale whether the recipes should be scaled
	 * @return a RecipePageable object for printing or another operation
	 * requiring pagination; null if the current PageFormat is null
	 * @throws PrinterException
	 */
	public static RecipePageable createPageable(Recipe[] recipes, boolean includeLinks,
			boolean scale) throws PrinterException {
		if (scale) {
			recipes = prepareRecipes(recipes, true,
					includeLinks ? NO_SCALE : SCALE_PERSONS);
			includeLinks = true;
		}
		if (pageFormat == null)
			setupPageFormat();
		if (pageFormat != null)
			return new RecipePageable(recipes, pageFormat, includeLinks);
		return null;
	}
	
	
	/**
	 * Prints <code>recipes</code>, optionally including their links.
	 * @param recipes the recipes to print
	 * @param includeLinks whether linked recipes should be printed too
	 * @param scale whether the recipes should be scaled before printing
	 */
	public static void printPageable(Recipe[] recipes, boolean includeLinks, boolean scale) {
		RecipePageable recipePageable = null;		
		try {
			recipePageable = createPageable(recipes, includeLinks, scale);
			if (recipePageable != null) {
				PrinterJob printerJob = PrinterJob.getPrinterJob();
				printerJob.setPageable(recipePageable);
				if (printerJob.printDialog())
					printerJob.print();
			}
		} catch (PrinterException pe) {
			JOptionPane.showMessageDialog(null,
					ShoppingList.getLocalizedString("printErrorMss"));
		}
		if (recipePageable != null)
			recipePageable.dispose();
	}
	
	
	/**
	 * Asks the user what needs to be exported, menu, recipes, or both.
	 * @return one of CANCEL, MENU_ONLY, RECIPES_ONLY, or MENU_AND_RECIPES; CANCEL
	 * is always returned if the user cancels the dialog.
	 */
	public static int chooseExportItems() {
		GridBagPanel p = new GridBagPanel();
		JLabel label = new JLabel(ShoppingList.getLocalizedString("selectOptionPrompt"));
		JRadioButton menuOnlyButton = new JRadioButton(ShoppingList.getLocalizedString("menuOnlyButton"));
		JRadioButton recipesOnlyButton = new JRadioButton(ShoppingList.getLocalizedString("recipesOnlyButton"));
		JRadioButton menuAndRecipesButton = new JRadioButton(ShoppingList.getLocalizedString("bothMenuRecipesButton"));
		ButtonGroup radioButtonGroup = new ButtonGroup();
		radioButtonGroup.add(menuOnlyButton);
		radioButtonGroup.add(recipesOnlyButton);
		radioButtonGroup.add(menuAndRecipesButton);
		menuOnlyButton.setSelected(true);
		p.addComponent(label, 0, 0, 1, 1, 5, 5, 1.0, 0.0, GridBagConstraints.HORIZONTAL);
		p.addComponent(menuOnlyButton, 0, 1, 1, 1, 5, 0, 0.0, 0.0, GridBagConstraints.HORIZONTAL);
		p.addComponent(recipesOnlyButton, 0, 2, 1, 1, 5, 0, 0.0, 0.0, GridBagConstraints.HORIZONTAL);
		p.addComponent(menuAndRecipesButton, 0, 3, 1, 1, 5, 0, 0.0, 0.0, GridBagConstraints.HORIZONTAL);
		if (JOptionPane.showConfirmDialog(null, p, null,
				JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
			if (menuOnlyButton.isSelected())
				return MENU_ONLY;
			if (recipesOnlyButton.isSelected())
				return RECIPES_ONLY;
			if (menuAndRecipesButton.isSelected())
				return MENU_AND_RECIPES;
			return CANCEL;
		}
		return CANCEL;
	}
	
	
	/**
	 * Asks the user where to export <code>recipes</code> to a file using the
	 * specified format.
	 * @param format the label of one of the export menu items
	 * @param recipes recipes to export
	 * @param notes a text describing the recipes which will be saved as part
	 * of the file.
	 * @param includeLinkedRecipes whether linked recipes should be exported
	 * to the file as well
	 */
	public static void saveRecipesToFile(String format, Recipe[] recipes,
			String notes, boolean includeLinkedRecipes) {
		String extension = ".txt";
		if (format.equals("Shop'NCook (*.SCX)")) {
			extension = ".scx";
		} else if (format.equals("MealMaster (*.MMF)")) {
			extension = ".mmf";
		} else if (format.equals("HTML (*.HTML)")) {
			extension = ".html";
		}
		ExportFileChooser exportFileChooser = new ExportFileChooser(
				new File(currentDirectory, new StringBuffer().append(
				ShoppingList.getLocalizedString("untitledFilename"))
				.append(extension).toString()), extension, format);
		
		if (exportFileChooser.showSaveDialog(null) == 0) {
			recipes = prepareRecipes(recipes, includeLinkedRecipes, SCALE_ALL);
			FileWriter fos = null;
			OutputStreamWriter stream = null;
			try {
				File file = exportFileChooser.getSelectedFile();
				currentDirectory = file.getParentFile().getAbsolutePath();
				if (format.equals("Shop'NCook (*.SCX)")) {
					UiUtil.createExecutableFile(file);
					stream = new OutputStreamWriter(
							new FileOutputStream(file), Charset.forName("UTF-8"));
					RecipeFormatter scxFormatter = new RecipeFormatter(
							recipes, notes, false, RecipeFormatter.SCX_FORMAT);
					stream.write(scxFormatter.format());
				} else if (format.equals("MealMaster (*.MMF)")) {
					UiUtil.createExecutableFile(file);
					fos = new FileWriter(file);
					MealMasterExporter mmfExporter = new MealMasterExporter(recipes, notes);
					fos.write(mmfExporter.getOutput());
				} else if (format.equals("HTML (*.HTML)")) {
					boolean imagesExported = writeImageFolder(recipes, file, extension);
					UiUtil.createExecutableFile(file);
					stream = new OutputStreamWriter(
							new FileOutputStream(file), Charset.forName("UTF-8"));
					RecipeHtmlPage htmlPage = new RecipeHtmlPage(recipes, notes,
							imagesExported, false, new StringBuffer().append(file.getName().substring(
									0, file.getName().length() - extension.length()))
									.append("/").append("img").toString(),
							".jpg");
					stream.write(htmlPage.getHtml());
				} else if (format.equals(PLAIN_TEXT_FORMAT)) {
					UiUtil.createExecutableFile(file);
					stream = new OutputStreamWriter(new FileOutputStream(file),
							ShoppingList.getPreference("encoding"));
					RecipeTextExporter textExporter = new RecipeTextExporter(recipes, notes,
							70, false,
							ShoppingList.getPreference("centerPlainTextRecipes").equals("true"));
					stream.write(textExporter.getText());
				} else if (format.equals(PLAIN_TEXT_LINE_BREAK_FORMAT)) {
					UiUtil.createExecutableFile(file);
					stream = new OutputStreamWriter(new FileOutputStream(file),
							ShoppingList.getPreference("encoding"));
					RecipeTextExporter textExporter = new RecipeTextExporter(recipes, notes,
							70, true,
							ShoppingList.getPreference("centerPlainTextRecipes").equals("true"));
					stream.write(textExporter.getText());
				}
				if (fos != null) {
					fos.flush();
					fos.close();
				}
				if (stream != null) {
					stream.flush();
					stream.close();
				}
			} catch (IOException ioee) {
				JOptionPane.showMessageDialog(null,
						ShoppingList.getLocalizedString("errorDuringFileExportWarning"));
			}
		}
	}
	
	
	/**
	 * Proposes to export <code>recipes</code> to the specified file format.
	 * The proposal includes, or not, linked recipes depending on the user's
	 * choice, after being asked if they need it.
	 * @param format the label of one of the export menu items
	 * @param recipes the recipes to save
	 * @param notes a text describing the recipes which will be saved as part
	 * of the file.
	 */
	public static void exportRecipes(String format, Recipe[] recipes, String notes) {
		int scope = chooseRecipeScope(recipes);
		if (scope == CANCEL)
			return;
		if (scope == LINKED_RECIPES)
			saveRecipesToFile(format, recipes, notes, true);
		else
			//SELECTED_RECIPES_ONLY
			saveRecipesToFile(format, recipes, notes, false);
	}
	
	
	/**
	 * Asks the user what recipes need to be copied on the clipboard and proceeds
	 * with their decision.
	 */
	public static void copyRecipes(Recipe[] recipes, String notes) {
		int scope = chooseRecipeScope(recipes);
		if (scope == CANCEL)
			return;
		if (scope == LINKED_RECIPES)
			copyRecipesAsText(recipes, notes, true);
		else
			//SELECTED_RECIPES_ONLY
			copyRecipesAsText(recipes, notes, false);
	}
	
	
	/**
	 * Puts a text version of <code>recipes</code> on the clipboard, possibly
	 * including their linked recipes if <code>includeLinkedRecipes</code> is
	 * true.
	 * @param recipes recipes to copy to the clipboard
	 * @param notes a text describing the recipes which will be included
	 * in the text.
	 * @param includeLinkedRecipes whether linked recipes should be copied
	 * to the clipboard as well
	 */
	public static void copyRecipesAsText(Recipe[] recipes, String notes, boolean includeLinkedRecipes) {
		recipes = prepareRecipes(recipes, includeLinkedRecipes, SCALE_ALL);
		RecipeTextExporter textExporter = new RecipeTextExporter(recipes, notes,
				70, false,
				ShoppingList.getPreference("centerPlainTextRecipes").equals("true"));
		StringSelection stringSelection = new StringSelection(textExporter.getText());
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(stringSelection, stringSelection);
	}
	
	
	/**
	 * Asks whether linked recipes should be emailed too and proceeds with
	 * the appropriate action.
	 * @param notes the notes (menu description) to include as part of the email
	 * @param includeNotes selects how the recipes are scaled before sending
	 */
	public static void emailRecipes(Recipe[] recipes, String notes, boolean includeNotes) {
		int scope = chooseRecipeScope(recipes);
		if (scope == CANCEL)
			return;
		if (scope == LINKED_RECIPES)
			sendRecipesByEmail(recipes, notes, includeNotes, true);
		else
			sendRecipesByEmail(recipes, notes, includeNotes, false);
	}
	
	
	/**
	 * Makes sure an SMTP server is set, offering the user to enter the
	 * email settings as long as none is set.
	 * @return false if the user gave up, true otherwise
	 */
	public static boolean checkEmailSettings() {
		boolean cancelled = false;
		while (ShoppingList.getPreference("SMTPServer").equals("") && !cancelled) {
			int answer = JOptionPane.showConfirmDialog(null,
					ShoppingList.getLocalizedString("initialiseSMTPQuestion"),
					ShoppingList.getLocalizedString("initialiseSMTPTitle"),
					JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.INFORMATION_MESSAGE);
			if (answer == JOptionPane.YES_OPTION) {
				if (!ShoppingList.getInstance().getMainTabbedPane().performEdit(
						AddressSettings.ADDRESS_TAB))
					cancelled = true;
			} else if (answer == JOptionPane.NO_OPTION) {
				JOptionPane.showMessageDialog(null,
						ShoppingList.getLocalizedString("cannotSendEmailWithoutInitWarning"),
						ShoppingList.getLocalizedString("cannotSendEmailWithoutInitTitle"),
						JOptionPane.WARNING_MESSAGE);
				cancelled = true;
			} else
				cancelled = true;
		}
		return !cancelled;
	}
	
	
	/**
	 * Shows the email dialog with <code>subject</code> preset.
	 * @return the filled-in email panel, or null if the user canceled
	 */
	public static EmailForm showEmailDialog(String subject) {
		EmailForm emailPanel = new EmailForm();
		emailPanel.setSubject(subject);
		if (JOptionPane.showOptionDialog(null, emailPanel,
				ShoppingList.getLocalizedString("sendEmailTitle"),
				JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE, null,
				new String[] {ShoppingList.getLocalizedString("sendButton"),
						ShoppingList.getLocalizedString("cancelButton")},
				ShoppingList.getLocalizedString("sendButton")) == 0)
			return emailPanel;
		return null;
	}
	
	
	/**
	 * Returns true if at least one of <code>recipes</code> has an image,
	 * loading the recipes if needed.
	 */
	public static boolean hasImages(Recipe[] recipes) {
		for (int i = 0; i < recipes.length; i++) {
			if (!recipes[i].isReady()) {
				try {
					recipes[i].load(true);
				} catch (IOException ioee) {
					ioee.printStackTrace();
				}
			}
			if (recipes[i].hasImage())
				return true;
		}
		return false;
	}
	
	
	/**
	 * Writes the image of each recipe to a temporary JPEG file.
	 * @return one file per recipe (null for recipes without image), or null
	 * if no recipe has an image or <code>includeImages</code> is false
	 */
	private static File[] createTempImageFiles(Recipe[] recipes, boolean includeImages)
			throws IOException {
		if (hasImages(recipes) && includeImages) {
			File[] files = new File[recipes.length];
			for (int i = 0; i < files.length; i++) {
				if (!recipes[i].isReady()) {
					try {
						recipes[i].load(true);
					} catch (IOException ioee) {
						ioee.printStackTrace();
					}
				}
				if (recipes[i].hasImage()) {
					files[i] = File.createTempFile("img", ".jpg");
					files[i].deleteOnExit();
					BufferedImage image = recipes[i].getImage();
					ImageIO.write(image, "JPEG", files[i]);
					image.flush();
				} else
					files[i] = null;
			}
			return files;
		}
		return null;
	}
	
	
	/**
	 * Returns the attachment name of each file in <code>files</code>.
	 */
	private static String[] getAttachmentNames(File[] files) {
		if (files != null) {
			String[] names = new String[files.length];
			for (int i = 0; i < files.length; i++) {
				if (files[i] == null)
					names[i] = null;
				else
					names[i] = new StringBuffer().append("img").append(String.valueOf(i))
							.append(".jpg").toString();
			}
			return names;
		}
		return null;
	}
	
	
	private static void deleteFiles(File[] files) {
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				if (files[i] != null)
					files[i].delete();
			}
		}
	}
	
	
	/**
	 * Sends <code>recipes</code> by email, as HTML or plain text depending on
	 * the user's choice in the email dialog.
	 * @param notes the notes to include as part of the email
	 * @param includeNotes selects how the recipes are scaled before sending
	 * @param includeLinkedRecipes whether linked recipes are sent as well
	 */
	public static void sendRecipesByEmail(Recipe[] recipes, String notes, boolean includeNotes,
			boolean includeLinkedRecipes) {
		if (checkEmailSettings()) {
			try {
				Recipe[] preparedRecipes = prepareRecipes(recipes, includeLinkedRecipes,
						includeNotes ? SCALE_YIELD : SCALE_ALL);
				EmailForm emailPanel = showEmailDialog(preparedRecipes.length == 1
						? preparedRecipes[0].getName()
						: ShoppingList.getLocalizedString("recipeEmailSubject"));
				if (emailPanel != null) {
					if (emailPanel.isHtml()) {
						File[] imageFiles = createTempImageFiles(preparedRecipes,
								ShoppingList.getPreference("includeImageInEmail").equals("true"));
						String[] imageNames = getAttachmentNames(imageFiles);
						EmailSender.send(emailPanel.getTo(), emailPanel.getSubject(),
								new RecipeHtmlPage(preparedRecipes, notes, emailPanel.getMessage(),
										ShoppingList.getPreference("includeImageInEmail").equals("true"),
										true, "img", ".jpg").getHtml(),
								true, imageFiles, imageNames);
						deleteFiles(imageFiles);
					} else {
						EmailSender.send(emailPanel.getTo(), emailPanel.getSubject(),
								new StringBuffer().append(emailPanel.getMessage()).append("\r\n\r\n")
										.append(new RecipeTextExporter(preparedRecipes, notes,
												Integer.parseInt(ShoppingList.getPreference("emailWidth")), true,
												ShoppingList.getPreference("centerPlainTextRecipes").equals("true"))
												.getText()).toString(),
								false, null, null);
					}
				}
			} catch (AddressException ae) {
				ae.printStackTrace();
				JOptionPane.showMessageDialog(null,
						ShoppingList.getLocalizedString("addressSyntaxErrorMss"));
			} catch (MessagingException me) {
				me.printStackTrace();
				if (System.getProperty("java.specification.version").equals("1.3"))
					JOptionPane.showMessageDialog(null,
							ShoppingList.getLocalizedString("unsupportedEncodingErrorMss"));
				else
					JOptionPane.showMessageDialog(null,
							ShoppingList.getLocalizedString("errorDuringSendingMss"));
			} catch (Exception e) {
				e.printStackTrace();
				JOptionPane.showMessageDialog(null,
						ShoppingList.getLocalizedString("errorDuringSendingMss"));
			}
		}
	}
	
	
	/**
	 * Asks what needs to be sent, menu, recipes, or both, and sends
	 * <code>menuItems</code> by email accordingly.
	 */
	public static void emailMenus(Vector menuItems) {
		if (menuItems == null)
			return;
		int choice = chooseExportItems();
		if (choice == CANCEL)
			return;
		if (checkEmailSettings()) {
			try {
				if (choice == MENU_ONLY) {
					String subject = ShoppingList.getLocalizedString("menuEmailSubject");
					if (menuItems instanceof CategoryNode)
						subject = menuItems.toString();
					else if (menuItems instanceof Category)
						subject = ((Category) menuItems).getName();
					EmailForm emailPanel = showEmailDialog(subject);
					if (emailPanel != null) {
						if (emailPanel.isHtml()) {
							EmailSender.send(emailPanel.getTo(), emailPanel.getSubject(),
									new MenuHtmlPage(menuItems, emailPanel.getMessage()).getHtml(),
									true, null, null);
						} else {
							EmailSender.send(emailPanel.getTo(), emailPanel.getSubject(),
									new StringBuffer().append(emailPanel.getMessage()).append("\r\n\r\n\r\n")
											.append(new MenuTextExporter(menuItems,
													Integer.parseInt(ShoppingList.getPreference("emailWidth")), true,
													ShoppingList.getPreference("centerPlainTextMenus").equals("true"))
													.getText()).toString(),
									false, null, null);
						}
					}
				} else if (choice == RECIPES_ONLY) {
					Vector recipeList = new Vector();
					collectRecipes(recipeList, menuItems);
					sendRecipesByEmail((Recipe[]) recipeList.toArray(new Recipe[0]), "", false, true);
				} else if (choice == MENU_AND_RECIPES) {
					Vector recipeList = new Vector();
					collectRecipes(recipeList, menuItems);
					Recipe[] recipes = prepareRecipes((Recipe[]) recipeList.toArray(new Recipe[0]),
							true, SCALE_ALL);
					String subject = ShoppingList.getLocalizedString("menuEmailSubject");
					if (menuItems instanceof CategoryNode)
						subject = menuItems.toString();
					else if (menuItems instanceof Category)
						subject = ((Category) menuItems).getName();
					EmailForm emailPanel = showEmailDialog(subject);
					if (emailPanel != null) {
						if (emailPanel.isHtml()) {
							File[] imageFiles = createTempImageFiles(recipes,
									ShoppingList.getPreference("includeImageInEmail").equals("true"));
							String[] imageNames = getAttachmentNames(imageFiles);
							EmailSender.send(emailPanel.getTo(), emailPanel.getSubject(),
									new MenuHtmlPage(menuItems, recipes, emailPanel.getMessage(),
											ShoppingList.getPreference("includeImageInEmail").equals("true"),
											true, "img", ".jpg").getHtml(),
									true, imageFiles, imageNames);
							deleteFiles(imageFiles);
						} else {
							EmailSender.send(emailPanel.getTo(), emailPanel.getSubject(),
									new StringBuffer().append(emailPanel.getMessage()).append("\r\n\r\n\r\n")
											.append(new MenuTextExporter(menuItems, recipes,
													Integer.parseInt(ShoppingList.getPreference("emailWidth")), true,
													ShoppingList.getPreference("centerPlainTextRecipes").equals("true"))
													.getText()).toString(),
									false, null, null);
						}
					}
				}
			} catch (AddressException ae) {
				ae.printStackTrace();
				JOptionPane.showMessageDialog(null,
						ShoppingList.getLocalizedString("addressSyntaxErrorMss"));
			} catch (MessagingException me) {
				me.printStackTrace();
				if (System.getProperty("java.specification.version").equals("1.3"))
					JOptionPane.showMessageDialog(null,
							ShoppingList.getLocalizedString("unsupportedEncodingErrorMss"));
				else
					JOptionPane.showMessageDialog(null,
							ShoppingList.getLocalizedString("errorDuringSendingMss"));
			} catch (Exception e) {
				e.printStackTrace();
				JOptionPane.showMessageDialog(null,
						ShoppingList.getLocalizedString("errorDuringSendingMss"));
			}
		}
	}
	
	
	/**
	 * Asks what needs to be printed, menu, recipes, or both, and prints
	 * <code>menuItems</code> accordingly.
	 */
	public static void printMenus(Vector menuItems) {
		if (menuItems == null)
			return;
		int choice = chooseExportItems();
		if (choice == CANCEL)
			return;
		PrinterJob printerJob = PrinterJob.getPrinterJob();
		if (pageFormat == null)
			setupPageFormat();
		if (pageFormat != null) {
			if (choice == MENU_ONLY) {
				MenuPageable menuPageable = null;
				try {
					menuPageable = new MenuPageable(menuItems, getPageFormat());
					printerJob.setPageable(menuPageable);
					if (printerJob.printDialog())
						printerJob.print();
				} catch (PrinterException pe) {
					JOptionPane.showMessageDialog(null,
							ShoppingList.getLocalizedString("printErrorMss"));
				}
				if (menuPageable != null)
					menuPageable.dispose();
			} else if (choice == RECIPES_ONLY) {
				Vector recipeList = new Vector();
				collectRecipes(recipeList, menuItems);
				printPageable((Recipe[]) recipeList.toArray(new Recipe[0]), false, true);
			} else if (choice == MENU_AND_RECIPES) {
				MenuPageable menuPageable = null;
				RecipePageable recipePageable = null;
				try {
					Vector recipeList = new Vector();
					collectRecipes(recipeList, menuItems);
					menuPageable = new MenuPageable(menuItems, getPageFormat());
					recipePageable = createPageable((Recipe[]) recipeList.toArray(new Recipe[0]),
							false, true);
					printerJob.setPageable(new CombinedPageable(menuPageable, recipePageable));
					if (printerJob.printDialog())
						printerJob.print();
				} catch (PrinterException pe) {
					JOptionPane.showMessageDialog(null,
							ShoppingList.getLocalizedString("printErrorMss"));
				}
				if (menuPageable != null)
					menuPageable.dispose();
				if (recipePageable != null)
					recipePageable.dispose();
			}
		}
	}
	
	
	/**
	 * Adds to <code>recipeList</code> all the recipes found in
	 * <code>menuItems</code> and its nested vectors.
	 */
	private static void collectRecipes(Vector recipeList, Vector menuItems) {
		Enumeration items = menuItems.elements();
		while (items.hasMoreElements()) {
			Object item = items.nextElement();
			if (item instanceof Vector)
				collectRecipes(recipeList, (Vector) item);
			else if (item instanceof Recipe && !(item instanceof ReadOnlyRecipe))
				recipeList.add(item);
		}
	}
	
	
	/**
	 * Applies the margins from the preferences to the page format and lets
	 * the user edit it in the page dialog.
	 */
	public static void setupPageFormat() {
		PrinterJob printerJob = PrinterJob.getPrinterJob();
		if (pageFormat == null)
			pageFormat = printerJob.defaultPage();
		double marginTop = Double.parseDouble(ShoppingList.getPreference("marginTop"));
		double marginBottom = Double.parseDouble(ShoppingList.getPreference("marginBottom"));
		double marginLeft = Double.parseDouble(ShoppingList.getPreference("marginLeft"));
		double marginRight = Double.parseDouble(ShoppingList.getPreference("marginRight"));
		Paper paper = pageFormat.getPaper();
		paper.setImageableArea(marginLeft, marginTop,
				paper.getWidth() - marginLeft - marginRight,
				paper.getHeight() - marginTop - marginBottom);
		pageFormat.setPaper(paper);
		pageFormat = printerJob.pageDialog(pageFormat);
	}
	
	
	public static PageFormat getPageFormat() {
		return pageFormat;
	}
	
	
	/**
	 * Writes the images of <code>recipes</code> to a folder named after
	 * <code>file</code> without <code>extension</code>.
	 * @return false if the folder could not be used, true otherwise
	 */
	private static boolean writeImageFolder(Recipe[] recipes, File file, String extension)
			throws IOException {
		boolean success = true;
		if (hasImages(recipes)) {
			String folderName = file.getName().substring(0,
					file.getName().length() - extension.length());
			File folder = new File(file.getParentFile(), folderName);
			if (folder.exists()) {
				if (folder.isDirectory()) {
					if (!UiUtil.confirmHtmlMessage(null,
							ShoppingList.getLocalizedString("folderExistsAlreadyPrompt")))
						success = false;
				} else
					success = false;
			} else if (folder.mkdir()) {
				UiUtil.makeExecutable(folder);
			} else
				success = false;
			if (success) {
				for (int i = 0; i < recipes.length; i++) {
					if (!recipes[i].isReady()) {
						try {
							recipes[i].load(true);
						} catch (IOException ioee) {
							ioee.printStackTrace();
						}
					}
					if (recipes[i].hasImage()) {
						BufferedImage image = recipes[i].getImage();
						ImageIO.write(image, "JPEG", new File(folder,
								new StringBuffer().append("img").append(String.valueOf(i))
										.append(".jpg").toString()));
						image.flush();
						BufferedImage highResolutionImage = recipes[i].getImage();
						ImageIO.write(highResolutionImage, "JPEG", new File(folder,
								new StringBuffer().append("img").append(String.valueOf(i))
										.append("high").append(".jpg").toString()));
						highResolutionImage.flush();
					}
				}
				return success;
			}
			UiUtil.showMessage(ShoppingList.getLocalizedString("errorCreatingImageFolder"));
		}
		return success;
	}
	
	
	/**
	 * Prompts the user for a file to export <code>menuItems</code> to using the
	 * specified format.
	 * @param format the label of one of the basic export menu items
	 * @param menuItems the menu items to save; the user is asked if the menu,
	 * the recipes it contains, or both are to be saved.
	 */
	public static void exportMenus(String format, Vector menuItems) {
		if (menuItems == null)
			return;
		
		// Check what needs to be exported, menu only, recipes only, or both
		int choice = chooseExportItems();
		if (choice == CANCEL)
			return;
		
		// Special case in which only recipes are exported
		if (choice == RECIPES_ONLY) {
			Vector recipeList = new Vector();
			collectRecipes(recipeList, menuItems);
			Recipe[] selectedRecipes = (Recipe[]) recipeList.toArray(new Recipe[0]);
			saveRecipesToFile(format, selectedRecipes, "", true);
			return;
		}
			
		String extension = ".txt";
		if (format.equals("HTML (*.HTML)")) {
			extension = ".html";
		}
		ExportFileChooser exportFileChooser = new ExportFileChooser(
				new File(currentDirectory, new StringBuffer().append(
				ShoppingList.getLocalizedString("untitledFilename"))
				.append(extension).toString()), extension, format);
		
		if (exportFileChooser.showSaveDialog(null) == 0) {
			try {
				// Export only the menu, without the recipes
				if (choice == MENU_ONLY) {
					File file = exportFileChooser.getSelectedFile();
					currentDirectory = file.getParentFile().getAbsolutePath();
					OutputStreamWriter stream = null;
					if (format.equals("HTML (*.HTML)")) {
						UiUtil.createExecutableFile(file);
						stream = new OutputStreamWriter(new FileOutputStream(file),
								Charset.forName("UTF-8"));
						MenuHtmlPage htmlPage = new MenuHtmlPage(menuItems);
						stream.write(htmlPage.getHtml());
					} else if (format.equals(PLAIN_TEXT_FORMAT)) {
						UiUtil.createExecutableFile(file);
						stream = new OutputStreamWriter(new FileOutputStream(file),
								ShoppingList.getPreference("encoding"));
						MenuTextExporter textExporter = new MenuTextExporter(menuItems,
								70, false,
								ShoppingList.getPreference("centerPlainTextMenus").equals("true"));
						stream.write(textExporter.getText());
					} else if (format.equals(PLAIN_TEXT_LINE_BREAK_FORMAT)) {
						UiUtil.createExecutableFile(file);
						stream = new OutputStreamWriter(new FileOutputStream(file),
								ShoppingList.getPreference("encoding"));
						MenuTextExporter textExporter = new MenuTextExporter(menuItems,
								70, true,
								ShoppingList.getPreference("centerPlainTextMenus").equals("true"));
						stream.write(textExporter.getText());
					}
					if (stream != null) {
						stream.flush();
						stream.close();
					}
				// Export the menu, including the recipes
				} else if (choice == MENU_AND_RECIPES) {
					File file = exportFileChooser.getSelectedFile();
					currentDirectory = file.getParentFile().getAbsolutePath();
					OutputStreamWriter stream = null;
					Vector recipeList = new Vector();
					collectRecipes(recipeList, menuItems);
					Recipe[] recipes = (Recipe[]) recipeList.toArray(new Recipe[0]);
					recipes = prepareRecipes(recipes, true, SCALE_ALL);
					if (format.equals("HTML (*.HTML)")) {
						boolean imagesExported = writeImageFolder(recipes, file, extension);
						UiUtil.createExecutableFile(file);
						stream = new OutputStreamWriter(new FileOutputStream(file),
								Charset.forName("UTF-8"));
						MenuHtmlPage htmlPage = new MenuHtmlPage(menuItems, recipes,
								imagesExported, false, new StringBuffer().append(
								file.getName().substring(0, file.getName().length() - extension.length()))
								.append("/").append("img").toString(),
								".jpg");
						stream.write(htmlPage.getHtml());
					} else if (format.equals(PLAIN_TEXT_FORMAT)) {
						UiUtil.createExecutableFile(file);
						stream = new OutputStreamWriter(new FileOutputStream(file),
								ShoppingList.getPreference("encoding"));
						MenuTextExporter textExporter = new MenuTextExporter(menuItems,
								recipes, 70, false,
								ShoppingList.getPreference("centerPlainTextMenus").equals("true"));
						stream.write(textExporter.getText());
					} else if (format.equals(PLAIN_TEXT_LINE_BREAK_FORMAT)) {
						UiUtil.createExecutableFile(file);
						stream = new OutputStreamWriter(new FileOutputStream(file),
								ShoppingList.getPreference("encoding"));
						MenuTextExporter textExporter = new MenuTextExporter(menuItems,
								recipes, 70, true,
								ShoppingList.getPreference("centerPlainTextMenus").equals("true"));
						stream.write(textExporter.getText());
					}
					if (stream != null) {
						stream.flush();
						stream.close();
					}
				}
			} catch (IOException ioee) {
				JOptionPane.showMessageDialog(null,
						ShoppingList.getLocalizedString("errorDuringFileExportWarning"));
			}
		}
	}
	
	
	/**
	 * Puts the menu and/or the recipes in <code>menuItems</code> onto the clipboard
	 * as text, depending on the user's choice.
	 */
	public static void copyMenusToClipboard(Vector menuItems) {
		if (menuItems == null)
			return;
		// Check what needs to be exported, menu only, recipes only, or both
		int choice = chooseExportItems();
		if (choice == CANCEL)
			return;
		StringSelection stringSelection;
		if (choice == MENU_ONLY) {
			MenuTextExporter textExporter = new MenuTextExporter(menuItems,
					70, false,
					ShoppingList.getPreference("centerPlainTextMenus").equals("true"));
			stringSelection = new StringSelection(textExporter.getText());
			Toolkit.getDefaultToolkit().getSystemClipboard().setContents(
					stringSelection, stringSelection);
		} else if (choice == RECIPES_ONLY) {
			Vector recipeList = new Vector();
			collectRecipes(recipeList, menuItems);
			copyRecipesAsText((Recipe[]) recipeList.toArray(new Recipe[0]), "", true);
		} else if (choice == MENU_AND_RECIPES) {
			Vector recipeList = new Vector();
			collectRecipes(recipeList, menuItems);
			Recipe[] recipes = (Recipe[]) recipeList.toArray(new Recipe[0]);
			recipes = prepareRecipes(recipes, true, SCALE_ALL);
			MenuTextExporter textExporter = new MenuTextExporter(menuItems,
					recipes, 70, false,
					ShoppingList.getPreference("centerPlainTextMenus").equals("true"));
			stringSelection = new StringSelection(textExporter.getText());
			Toolkit.getDefaultToolkit().getSystemClipboard().setContents(
					stringSelection, stringSelection);
		}
	}
	
	
	/**
	 * Creates a JMenu with buttons for exporting recipes in each available
	 * format. The menu items created are attached to the specified listener.
	 */
	public static JMenu createExportMenu(ActionListener listener) {
		JMenu exportSubmenu = new JMenu(ShoppingList.getLocalizedString("exportRecipeSubmenu"));
		JMenuItem exportItem = new JMenuItem("Shop'NCook (*.SCX)");
		exportItem.addActionListener(listener);
		exportSubmenu.add(exportItem);
		exportItem = new JMenuItem("MealMaster (*.MMF)");
		exportItem.addActionListener(listener);
		exportSubmenu.add(exportItem);
		exportItem = new JMenuItem("HTML (*.HTML)");
		exportItem.addActionListener(listener);
		exportSubmenu.add(exportItem);
		exportItem = new JMenuItem(PLAIN_TEXT_LINE_BREAK_FORMAT);
		exportItem.addActionListener(listener);
		exportSubmenu.add(exportItem);
		exportItem = new JMenuItem(PLAIN_TEXT_FORMAT);
		exportItem.addActionListener(listener);
		exportSubmenu.add(exportItem);
		return exportSubmenu;
	}
	
	
	/**
	 * Creates a JMenu with basic export functions, html, and plain text.
	 */
	public static JMenu createBasicExportMenu(ActionListener listener) {
			JMenu exportMenu = new JMenu(ShoppingList.getLocalizedString("exportRecipeSubmenu"));
			JMenuItem item = new JMenuItem("HTML (*.HTML)");
			item.addActionListener(listener);
			exportMenu.add(item);
			item = new JMenuItem(PLAIN_TEXT_LINE_BREAK_FORMAT);
			item.addActionListener(listener);
			exportMenu.add(item);
			item = new JMenuItem(PLAIN_TEXT_FORMAT);
			item.addActionListener(listener);
			exportMenu.add(item);
			return exportMenu;
	}
	
	
	/**
	 * Displays <code>recipe</code> in a FullScreenDialog opened relative to
	 * <code>frame</code>, on the event dispatch thread.
	 * @param frame the owner frame
	 * @param recipe Recipe object to display
	 */
	public static void openRecipeWindow(final JFrame frame, final Recipe recipe) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				new FullScreenDialog(frame, recipe);
			}
		});
	}
}
