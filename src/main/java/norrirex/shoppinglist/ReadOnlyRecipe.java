/*
 * A recipe with only a name: apart from the default locale, it passes null, empty or zero for
 * every other constructor argument, marks itself read-only, and turns file, read, write, save,
 * export and load methods into no-ops.
 */
package norrirex.shoppinglist;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ReadOnlyRecipe extends Recipe {
  public ReadOnlyRecipe(String name) {
    super(null, ShoppingList.getDefaultLocale(), name, null, "", 0, "", (int[]) null, null, null, "", "", 0.0D);
    this.readOnly = true;
  }
  
  public void update() {}
  
  public void setFile(File file) {}
  
  public InputStream openInputStream() throws IOException {
    // Callers get null rather than a stream and must check for it before reading.
    return null;
  }
  
  public void export(boolean exportIntro) throws IOException {}
  
  protected void read(InputStream in, boolean wait) throws IOException {}
  
  public void save() throws IOException {}
  
  protected void write(OutputStream out, boolean wait) throws IOException {}
  
  public void load(boolean supportLegacyFileFormats) {}
}
