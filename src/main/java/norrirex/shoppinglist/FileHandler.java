/*
 * Keeps the current template store together with the list's file name and folder, and writes the
 * template's list with object streams in a fixed field order that openFile reads back. newFile and
 * saveAs show a file chooser and, only on a result of 0, remember the chosen name and folder,
 * which save reuses. setTemplate forgets the name so the next save asks again.
 */
package norrirex.shoppinglist;

import java.awt.Frame;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Vector;

/**
 * Opens and saves the shopping list of the Shopping list tab.
 * Open results: 0 done, 2 cancelled, 3 failed, 4 trial over.
 * Save results: 0 done, 1 cancelled, 2 failed.
 */
public class FileHandler {

	/**
	 * The store whose content saveTo writes; openFile replaces it only after a file has fully
	 * loaded.
	 */
	private TemplateStore template;
	private String fileName = null;
	private File directory = null;

	public FileHandler(TemplateStore template) {
		this.template = template;
	}

	public TemplateStore getTemplate() {
		return template;
	}

	public void setTemplate(TemplateStore template) {
		this.template = template;
		fileName = null;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setDirectory(File directory) {
		this.directory = directory;
	}

	public String getFileTitle() {
		if (fileName == null)
			return ShoppingList.getLocalizedString("untitledFilename");
		return fileName;
	}

	/** asks for a list file and opens it */
	public int newFile() {
		// Starts in the remembered folder or the "defaultDataFolder" preference, passing
		// ShoppingList.costDataPath as the last argument.
		FileChooser fileChooser = new FileChooser(new Frame(), "", getDirectoryName(), null,
				ShoppingList.costDataPath);
		if (!fileChooser.openDialog())
			return 2;
		File file = fileChooser.getFile();
		int result = openFile(file);
		if (result == 0) {
			fileName = file.getName();
			directory = file.getParentFile();
		}
		return result;
	}

	public int openFile(File file) {
		try {
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
			try {
				// The version string written by saveTo is skipped; the following int is the
				// template id, turned into a string key for TemplateStore.load.
				in.readUTF();
				TemplateStore loaded = TemplateStore.load(String.valueOf(in.readInt()));
				// A null template returns 4 and leaves the current template untouched.
				if (loaded == null)
					return 4;
				Category3 list = loaded.getContent();
				// Refreshed before the rows so their ids can be looked up, and again after all
				// rows are applied.
				list.refreshCategories();
				list.setNotes(in.readUTF());
				// Each row starts with a boolean: true for a category row (list id, flag, name,
				// text), false for an item row (item id, text); an unknown item id still reads its
				// text so the stream stays aligned.
				for (int i = in.readInt(); i > 0; i--) {
					if (in.readBoolean()) {
						GroupNode group = list.getCategoryById(in.readInt());
						list.setCategoryOptions(group, in.readBoolean(), in.readUTF(), in.readUTF());
					} else {
						ListItem item = list.getRecipeById(in.readInt());
						String text = in.readUTF();
						if (item != null) {
							item.setMerged(true);
							item.setText(text);
						}
					}
				}
				list.refreshCategories();
				template = loaded;
				return 0;
			}
			finally {
				// Closing here covers every exit, including the early return of 4.
				in.close();
			}
		}
		catch (IOException ex) {
			ex.printStackTrace();
			// Any I/O failure, including a missing file or a truncated stream (EOFException is an
			// IOException), yields 3 with the template and name unchanged.
			return 3;
		}
	}

	public int save() {
		if (fileName == null)
			return saveAs();
		// directory may be null, in which case File resolves the name against the working
		// directory.
		return saveTo(new File(directory, fileName));
	}

	public int saveAs() {
		String name = fileName != null ? fileName
				: ShoppingList.getLocalizedString("untitledFilename") + ShoppingList.costDataPath;
		FileChooser fileChooser = new FileChooser(new Frame(), "", getDirectoryName(), name,
				ShoppingList.costDataPath);
		if (!fileChooser.saveDialog())
			return 1;
		File file = fileChooser.getFile();
		int result = saveTo(file);
		if (result == 0) {
			fileName = file.getName();
			directory = file.getParentFile();
		}
		return result;
	}

	/** writes the template id, the notes, the checked items and the filled extra rows */
	private int saveTo(File file) {
		try {
			Category3 list = template.getContent();
			Vector rows = new Vector();
			for (int k = 0; k < list.getCategoryCount(); k++) {
				GroupNode group = list.getCategory(k);
				for (int m = 0; m < group.countItems(); m++) {
					ListItem item = group.getItem(m);
					// Ingredient rows are kept when not empty, other items only when merged; for
					// example, a group holding one empty IngredientItem2 and one merged item
					// yields a single row.
					if (item instanceof IngredientItem2 ? !((IngredientItem2) item).isEmpty() : item.isMerged())
						rows.add(new Object[] {new Integer(group.getListId()), item});
				}
			}
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
			out.writeUTF("Version 3.4");
			out.writeInt(list.getTemplateId());
			out.writeUTF(list.getNotes());
			// The count must equal the rows that follow, which is why they are gathered before
			// writing.
			out.writeInt(rows.size());
			for (int i = 0; i < rows.size(); i++) {
				Object[] row = (Object[]) rows.get(i);
				ListItem item = (ListItem) row[1];
				// This boolean tells openFile which layout follows; the text comes last for both
				// kinds.
				out.writeBoolean(item instanceof IngredientItem2);
				if (item instanceof IngredientItem2) {
					out.writeInt(((Integer) row[0]).intValue());
					out.writeBoolean(item.isMerged());
					out.writeUTF(item.getName());
				} else {
					out.writeInt(item.getId());
				}
				out.writeUTF(item.getText());
			}
			out.close();
			return 0;
		}
		catch (IOException ex) {
			ex.printStackTrace();
			return 2;
		}
	}

	private String getDirectoryName() {
		if (directory != null)
			return directory.getPath();
		// Used until a file is opened or saved through a chooser, or setDirectory is called.
		return ShoppingList.getPreference("defaultDataFolder");
	}
}
