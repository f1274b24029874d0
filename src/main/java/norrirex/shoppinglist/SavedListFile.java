/*
 * A background task that copies a saved list from a file or stream into the cookbook folder under
 * the working directory, giving it a unique .scb name. execute chooses the name, creates the file
 * and streams the data across in 1000-byte chunks. getListName then gives the name that was
 * chosen.
 */
package norrirex.shoppinglist;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class SavedListFile extends BackgroundTask {
    String fileName;
    String listName;

    public SavedListFile(File f) throws IOException {
        super(new FileInputStream(f));
        this.fileName = f.getName(); // for status message
    }

    public SavedListFile(InputStream stream, String fileName) {
        super(stream);
        this.fileName = fileName;
    }

    public String getStatus() {
        return fileName;
    }

    public void execute() throws IOException {
        FileOutputStream out = null;
        try {
            // The lock is held from choosing the name until the copy ends, so concurrent imports
            // under the same lock cannot pick the same name.
            synchronized (Cookbook.lockMonitor) {
                // fileName must end in a four-character extension, which is cut off; "Weekly.scb"
                // gives "Weekly" before uniqueness is applied. A name shorter than four characters
                // makes substring throw.
                listName = Cookbook.uniqueCookbookName(fileName.substring(0, fileName.length() - ".scb".length()));
                File newFile = new File(System.getProperty("user.dir") + File.separator +
                                        Cookbook.folderName2, 
                                        listName + ".scb");
                UiUtil.createExecutableFile(newFile);
                out = new FileOutputStream(newFile);
                byte[] buf = new byte[1000];
                int n = 0; 
                while ((n = read(buf, 0, 1000)) != -1) {
                    out.write(buf, 0, n);
                }
                close();
                out.close();
                // Cleared so the catch block does not close the output a second time.
                out = null;
            }
        } catch (IOException ex) {
            // Errors from closing the input are swallowed, so the original IOException is the one
            // rethrown.
            try { close(); } catch (IOException innerEx) {}
            if (out != null)
                out.close();
            throw ex;
        }
    }

    public String getListName() {
        return listName;
    }
}
