package norrirex.shoppinglist;

import java.awt.Frame;
import java.io.File;
import java.io.IOException;

/**
 * Opens and saves the shopping list of the Shopping list tab.
 * Open results: 0 done, 2 cancelled, 3 failed, 4 trial over.
 * Save results: 0 done, 1 cancelled, 2 failed.
 */
public class FileHandler {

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
		FileChooser fileChooser = new FileChooser(new Frame(), "", getDirectoryName(), null,
				ShoppingList.costDataPath);
		if (!fileChooser.saveDialog())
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
			TemplateStore loaded = TemplateStore.loadFile(file,
					String.valueOf(template.getContent().getTemplateId()));
			if (loaded == null)
				return 4;
			template = loaded;
			return 0;
		}
		catch (IOException ex) {
			ex.printStackTrace();
			return 3;
		}
	}

	public int save() {
		if (fileName == null)
			return saveAs();
		return saveTo(new File(directory, fileName));
	}

	public int saveAs() {
		String name = fileName != null ? fileName
				: ShoppingList.getLocalizedString("untitledFilename") + ShoppingList.costDataPath;
		FileChooser fileChooser = new FileChooser(new Frame(), "", getDirectoryName(), name,
				ShoppingList.costDataPath);
		if (!fileChooser.openDialog())
			return 1;
		File file = fileChooser.getFile();
		int result = saveTo(file);
		if (result == 0) {
			fileName = file.getName();
			directory = file.getParentFile();
		}
		return result;
	}

	private int saveTo(File file) {
		try {
			template.saveTo(file);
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
		return ShoppingList.getPreference("defaultDataFolder");
	}
}
