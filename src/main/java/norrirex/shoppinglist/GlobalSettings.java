/*
 * Keeps the list of ingredients never put on a shopping list and tests items against it. The list
 * lives in a per-locale data file in the working directory: a version string, then a count, then
 * each ingredient in the Ingredient2 format. load returns an empty list when the file does not
 * exist.
 */
package norrirex.shoppinglist;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The "never add" list: ingredients (Ingredient2) that are not put on the
 * shopping list when a recipe is added.
 */
public class GlobalSettings extends Vector {

  /**
   * First part of the file name, to which the default locale and ".dat" are appended, e.g.
   * NeverAdd1_en_US.dat.
   */
  public static String filePrefix = "NeverAdd1"; //$NON-NLS-1$

  public static GlobalSettings load() throws IOException {
    GlobalSettings list = new GlobalSettings();
    File file = getFile();
    if (file.exists()) {
      ObjectInputStream oin = new ObjectInputStream(new FileInputStream(file));
      // The version string written by save is read and ignored.
      oin.readUTF();
      int count = oin.readInt();
      for (int i=0; i< count; i++) {
        list.add(Ingredient2.readIngredient(oin));
      }
      oin.close();
    }
    return list;
  }

  public void save() throws IOException {
    File file = getFile();
    UiUtil.createExecutableFile(file);
    ObjectOutputStream oout = new ObjectOutputStream(new FileOutputStream(file));
    oout.writeUTF("Version 3.4"); //$NON-NLS-1$
    oout.writeInt(size());
    Enumeration i = elements();
    while (i.hasMoreElements()) {
      ((Ingredient2)i.nextElement()).writeIngredient(oout);
    }
    oout.flush();
    oout.close();
  }

  public static File getFile() {
    return new File(System.getProperty("user.dir"), //$NON-NLS-1$
                    filePrefix + "_" + ShoppingList.getDefaultLocale().toString() + ".dat"); //$NON-NLS-1$ //$NON-NLS-2$
  }

  /**
   * Returns true as soon as any ingredient matches the item, checking in list order; an empty list
   * never blocks an item.
   */
  public boolean isNeverAdded(ShoppingListItem item) {
    Enumeration i = elements();
    while (i.hasMoreElements()) {
      if (((Ingredient2)i.nextElement()).matches(item)) return true;
    }
    return false;
  }
}
