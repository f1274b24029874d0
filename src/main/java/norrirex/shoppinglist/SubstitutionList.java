/*
 * Keeps a list of ItemLink substitutions and stores it in a per-locale file in the working
 * directory. load and save share one layout: a UTF version string, an int count, then each
 * ItemLink in order. matchesAny and findSubstitute scan the links in list order. findSubstitute
 * returns the first match resolved against the given context, or null.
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

public class SubstitutionList extends Vector {
  
  public static String filePrefix = "Substitutions1"; //$NON-NLS-1$
  public static String fileExtension = ".dat"; //$NON-NLS-1$
  
  public static SubstitutionList load() throws IOException {
    SubstitutionList list = new SubstitutionList();
    File file =  getFile();
    // With no file an empty list is returned; the stored version string is read but not checked.
    if (file.exists()) {
      ObjectInputStream oin = new ObjectInputStream(new FileInputStream(file));
      oin.readUTF();
      int count = oin.readInt();
      for (int i=0; i< count; i++) {
        list.add(ItemLink.read(oin));
      }
      oin.close();
    }
    return list;
  }
  
  public void save() throws IOException {
    File file =  getFile();
    UiUtil.createExecutableFile(file);
    ObjectOutputStream oout = new ObjectOutputStream(new FileOutputStream(file));
    oout.writeUTF("Version 3.4"); //$NON-NLS-1$
    // The count is written first so that load knows how many links to read; every element must be
    // an ItemLink, or the cast below throws ClassCastException.
    oout.writeInt(size());
    Enumeration i = elements();
    while (i.hasMoreElements()) {
      ((ItemLink)i.nextElement()).write(oout);
    }
    oout.flush();
    oout.close();
  }
  
  public static File getFile() {
    // The name comes from filePrefix and the default locale, for example Substitutions1_en_US.dat
    // for locale en_US.
    return new File(System.getProperty("user.dir"), //$NON-NLS-1$
                    filePrefix + "_" + ShoppingList.getDefaultLocale().toString() + ".dat"); //$NON-NLS-1$ //$NON-NLS-2$
  }
  
  public boolean matchesAny(ListItem ingredient) {
    Enumeration i = elements();
    while (i.hasMoreElements()) {
      if (((ItemLink)i.nextElement()).matches(ingredient)) return true;
    }
    return false;
  }
  
  public ListItem findSubstitute(Category3 context, ListItem ingredient) {
    Enumeration i = elements();
    while (i.hasMoreElements()) {
      ItemLink link = (ItemLink)i.nextElement();
      if (link.matches(ingredient)) return link.resolveTo(context);
    }
    return null;
  }

}
