/*
 * Keeps user preferences as a Properties table layered over the given defaults, loaded at
 * construction from a "preferences" file in the working directory. The file is an object stream
 * that starts with a version string, followed by the stored properties text.
 */
package norrirex.shoppinglist;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Properties;

public class Preferences extends Properties {
	static final File preferencesFile = new File(System.getProperty("user.dir"),"preferences");
	public Preferences(Properties defaults) {
		super(defaults);
		loadPreferences();
	}
	public void loadPreferences() {
		ObjectInputStream in = null;
		try {
			if (preferencesFile.exists()) {
				in = new ObjectInputStream(new FileInputStream(preferencesFile));
				String version = in.readUTF();
				// A "Version 2.0" header is followed by four fixed strings in this order instead
				// of a properties block.
				if (version.equals("Version 2.0")) {
					ShoppingList.setPreference("SMTPServer",in.readUTF());
					ShoppingList.setPreference("emailFrom",in.readUTF());
					ShoppingList.setPreference("emailTo",in.readUTF());
					ShoppingList.setPreference("emailSubject",in.readUTF());
				} else {
					load(in);
				}
				in.close();		
			}
		} catch (IOException e) {
			// On a read error the stream is closed and the table keeps whatever it had loaded,
			// plus the defaults.
			if (in != null) try { in.close(); } catch (IOException ioe) {}
			e.printStackTrace();
		}
	}
	public void savePreferences() {
		try {
			UiUtil.createExecutableFile(preferencesFile);
			FileOutputStream outStream = new FileOutputStream(preferencesFile);
			ObjectOutputStream out = new ObjectOutputStream(outStream);
			// Writing this header sends the next load down the load(in) branch.
			out.writeUTF("Version 3.4");
			store(out,"User preference settings for Shop'NCook, Version 3.4");
			out.flush();
			out.close();			
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
