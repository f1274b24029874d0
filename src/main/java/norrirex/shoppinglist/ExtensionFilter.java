/*
 * Accepts file names whose lower-cased form ends with any entry of a comma-separated extension
 * list, so a file dialog shows only matching files.
 */
package norrirex.shoppinglist;

import java.io.File;
import java.io.FilenameFilter;

class ExtensionFilter implements FilenameFilter {
  String[] extensions;

  public ExtensionFilter(String extensions) {
    this.extensions = UiUtil.splitOn(extensions,',');
  }

  public boolean accept(File dir, String name) {
    boolean accept = false;
    for (int i=0; i<extensions.length; i++)
      if (name.toLowerCase().endsWith(extensions[i]))
        accept = true;
    return accept;
  }
}
