package norrirex.shoppinglist;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

/**
 * A save dialog for exported files, showing the files of one format and
 * giving the chosen file the format's extension.
 */
public class ExportFileChooser extends JFileChooser {
	String extension;

	/**
	 * @param file the file proposed at first
	 * @param extension the extension of the format, e.g. ".html"
	 * @param description the name of the format shown in the dialog
	 */
	public ExportFileChooser(File file, final String extension, final String description) {
		super(file.getParentFile());
		this.extension = extension;
		setFileFilter(new FileFilter() {
			public boolean accept(File f) {
				return f.isDirectory() || f.getName().toLowerCase().endsWith(extension);
			}

			public String getDescription() {
				return description;
			}
		});
		setSelectedFile(file);
	}

	/**
	 * Returns the chosen file, with the extension added if the user left it out.
	 */
	public File getSelectedFile() {
		File file = super.getSelectedFile();
		if (file != null && !file.getName().toLowerCase().endsWith(extension))
			file = new File(file.getParentFile(), file.getName() + extension);
		return file;
	}
}
