package norrirex.shoppinglist;

import java.awt.FileDialog;
import java.awt.Frame;
import java.io.File;

import javax.swing.JOptionPane;

/**
 * Provides file choose UI for
 * opening and saving files.
 */
public class FileChooser {
	String title;
	String directory;
	String fileName;
	String extensions;
	Frame parent;

  /**
   * Returns a new FileChooser object.
   *
   * @param parent the parent frame for the dialog
   * @param title the dialog title
   * @param directory the initial location for the dialog, e.g. "."
   * @param fileName the preferred name for the file
   * @param extensions a comma separated list of extensions to show
   *        in the dialog, e.g. ".mealplan,.recipe,.ingredients"
   */
	public FileChooser(Frame parent, String title, String directory, String fileName, String extensions) {
		this.title = title;
    this.directory = directory;
    this.fileName = fileName;
    this.extensions = extensions;
    this.parent = parent;
	}

  /**
   * Pops up a titled FileDialog of type FileDialog.SAVE and
   * returns true if the user chose a file whose name ends with
   * one of the extensions.  If the name has none of them, the
   * user is told so and false is returned.
   *
   * @return false if the user cancelled the dialog or chose a file with another extension, otherwise true
   */
	public boolean saveDialog() {
    FileDialog fileChooser = new FileDialog(parent,title,FileDialog.SAVE);
    fileChooser.setFilenameFilter(new ExtensionFilter(extensions));

    fileChooser.setDirectory(directory);
    if (fileName != null)
      fileChooser.setFile(fileName);
    fileChooser.show();
    fileName = fileChooser.getFile();
    if (fileName != null) {
      directory = fileChooser.getDirectory();
      String[] splitExtensions = UiUtil.splitOn(extensions,',');
      boolean valid = false;
      for (int i=0; i<splitExtensions.length; i++)
        if (fileName.toLowerCase().endsWith(splitExtensions[i]))
          valid = true;
      if (valid) {
        return true;
      } else {
        JOptionPane.showMessageDialog(null, ShoppingList.getLocalizedString("inputFilenameExtensionMss1") +
                                      "\"*" + UiUtil.joinSplit(extensions,',',"\", \"*") + "\"" +
                                      ShoppingList.getLocalizedString("inputFilenameExtensionMss2"));
        return false;
      }
    } else {
      return false;
    }
  }

  /**
   * Pops up an untitled FileDialog of type FileDialog.LOAD and
   * returns true if the user chose a file whose name ends with
   * one of the extensions.  Otherwise the extensions are appended
   * to the file name, the user is told so and false is returned.
   *
   * @return false if the user cancelled the dialog or chose a file with another extension, otherwise true
   */
  public boolean openDialog() {
    FileDialog fileChooser = new FileDialog(parent,"",FileDialog.LOAD);
    fileChooser.setFilenameFilter(new ExtensionFilter(extensions));
    fileChooser.setDirectory(directory);
    fileChooser.setFile(fileName);
    fileChooser.show();
    fileName = fileChooser.getFile();
    if (fileName != null) {
      directory = fileChooser.getDirectory();
      String[] splitExtensions = UiUtil.splitOn(extensions,',');
      boolean valid = false;
      for (int i=0; i<splitExtensions.length; i++)
        if (fileName.toLowerCase().endsWith(splitExtensions[i]))
          valid = true;
      if (valid) {
        return true;
      } else {
        JOptionPane.showMessageDialog(null,ShoppingList.getLocalizedString("chooseFilenameExtensionMss1") +
                                      "\"*" + UiUtil.joinSplit(extensions,',',"\", \"*") + "\"" +
                                      ShoppingList.getLocalizedString("chooseFilenameExtensionMss2"));
        fileName += extensions;
        return false;
      }
    } else {
      return false;
    }
  }

  /**
   * Returns the file for the current directory and file name,
   * or null if no file name is set.
   *
   * @return the current file or null if no file name is set
   */
  public File getFile() {
    if (fileName != null)
      return new File(directory,fileName);
    else
      return null;
  }

  /**
   * Returns the current directory.
   *
   * @return the directory from the last dialog, or the initial one
   */
  public String getDirectory() {
    return directory;
  }

  /**
   * Returns the current file name.
   *
   * @return the file name, or null if no file name is set
   */
  public String getFileName() {
    return fileName;
  }
}
