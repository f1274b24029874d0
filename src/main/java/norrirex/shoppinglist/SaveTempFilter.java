/*
 * Accepts only names ending in .tmp, so saveFile can find the temporary files it renames.
 */
package norrirex.shoppinglist;

import java.io.File;
import java.io.FilenameFilter;

class SaveTempFilter implements FilenameFilter {
  private final ShoppingListPanel owner;
  SaveTempFilter(ShoppingListPanel owner) {
    this.owner=owner;
  }
  public boolean accept (File dir, String filename){
    return filename.endsWith(".tmp");
  }
}
