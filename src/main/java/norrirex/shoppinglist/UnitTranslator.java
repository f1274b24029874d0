/*
 * Translates unit strings between supported locales by going through English: a source unit is
 * mapped to English with that locale's table, then from English to the target locale. Each
 * locale's tables are loaded on first use from a serialized resource and stored at the locale's
 * supported-list index in two parallel arrays, and loadedLocales maps each locale to that index. A
 * unit string is split into a base unit, an optional note after a comma and optional qualifiers in
 * parentheses. Each part is looked up separately and then recomposed for the target locale.
 */
package norrirex.shoppinglist;

import java.io.ObjectInputStream;
import java.net.URL;
import java.util.Hashtable;
import java.util.Locale;

public class UnitTranslator {
  public static Hashtable[] englishToLocalTables = new Hashtable[ShoppingList.getSupportedLocales().length];
  public static Hashtable[] localToEnglishTables = new Hashtable[ShoppingList.getSupportedLocales().length];
  public static Hashtable loadedLocales = new Hashtable();

  public static String translate(String unit, Locale fromLocale, Locale toLocale) {
    if (fromLocale.equals(toLocale))
      return unit;
    // Locales that are equal, or that resolve to the same supported locale, return the unit
    // unchanged.
    Locale fromLocale2 = ShoppingList.findSupportedLocale(fromLocale);
    Locale toLocale2 = ShoppingList.findSupportedLocale(toLocale);
    if (fromLocale2.equals(toLocale2))
      return unit;
    // An English source skips this step and an English target skips the next one. Translation
    // between two non-English locales therefore takes two lookups through English.
    if (!fromLocale2.equals(Locale.ENGLISH)) {
      if (!loadedLocales.containsKey(fromLocale2))
        loadTranslations(fromLocale2);
      unit = toEnglish(((Integer) loadedLocales.get(fromLocale2)).intValue(),unit);
    }
    if (!toLocale2.equals(Locale.ENGLISH)) {
      if (!loadedLocales.containsKey(toLocale2))
        loadTranslations(toLocale2);
      unit = fromEnglish(((Integer) loadedLocales.get(toLocale2)).intValue(),unit);
    }
    return unit;
  }

  public static String translateUnits(String unit, Locale fromLocale, Locale toLocale) {
    if (fromLocale.equals(toLocale))
      return unit;
    Locale fromLocale2 = ShoppingList.findSupportedLocale(fromLocale);
    Locale toLocale2 = ShoppingList.findSupportedLocale(toLocale);
    if (fromLocale2.equals(toLocale2))
      return unit;
    if (!fromLocale2.equals(Locale.ENGLISH)) {
      if (!loadedLocales.containsKey(fromLocale2))
        loadTranslations(fromLocale2);
      unit = toEnglish(((Integer) loadedLocales.get(fromLocale2)).intValue(),unit);
    }
    if (!toLocale2.equals(Locale.ENGLISH)) {
      if (!loadedLocales.containsKey(toLocale2))
        loadTranslations(toLocale2);
      unit = fromEnglish(((Integer) loadedLocales.get(toLocale2)).intValue(),unit);
    }
    return unit;
  }

  /**
   * Takes the text between the first '(' and the last character, e.g. "cup (packed)" gives
   * "packed"; with no '(' the result is "".
   */
  private static String extractQualifiers(String unit) {
    String rv = "";
    int i = unit.indexOf("(");
    if (i > -1)
      rv = unit.substring(i+1,unit.length()-1).trim();
    return rv;
  }

  private static String extractUnit(String unit) {
    String rv = unit;
    int i = unit.indexOf("(");
    if (i > -1)
      rv = unit.substring(0,i).trim();
    else
      rv = unit.trim();
    return rv;
  }

  /**
   * The note is the text after the first comma of the base unit, e.g. "can, drained (large)" gives
   * "drained"; a trailing comma gives "".
   */
  private static String extractNote(String unit) {
    String rv = "";
    unit = extractUnit(unit);
    int i = unit.indexOf(",");
    if (i > -1 && i < unit.length()-1)
      rv = unit.substring(i+1).trim();
    return rv;
  }

  /**
   * Drops any note and canonicalizes the remaining base unit for the locale through UnitTable.
   */
  private static String localizeUnit(Locale locale, String unit) {
    unit = extractUnit(unit);
    int i = unit.indexOf(",");
    if (i > -1) {
      unit = unit.substring(0,i).trim();
      return UnitTable.canonicalUnit(locale,unit);
    } else 
      return UnitTable.canonicalUnit(locale,unit);
  }

  /**
   * A part with no table entry passes through unchanged, so untranslated text keeps its source
   * wording.
   */
  private static String lookup(Hashtable[] tables, int index, String item) {
    if (tables[index].containsKey(item))
      item = (String)tables[index].get(item);
    return item;
  }

  private static String translateEntry(Hashtable[] tables, int index, Locale fromLocale, Locale toLocale, String unit) {
    String qualifiers = extractQualifiers(unit);
    String note = extractNote(unit);
    unit = localizeUnit(fromLocale,unit);
    if (!qualifiers.equals(""))
      qualifiers = lookup(tables,index,qualifiers);
    if (!note.equals(""))
      note = lookup(tables,index,note);
    // The base unit is looked up after canonicalization, so it matches the canonicalized keys that
    // loadTranslations stores.
    unit = lookup(tables,index,unit);
    unit = compose(toLocale,unit,note,qualifiers);
    return unit;
  }

  private static String toEnglish(int fromIndex, String unit) {
    return translateEntry(localToEnglishTables,fromIndex,ShoppingList.getSupportedLocales()[fromIndex],Locale.ENGLISH,unit);
  }

  private static String fromEnglish(int toIndex, String unit) {
    return translateEntry(englishToLocalTables,toIndex,Locale.ENGLISH,ShoppingList.getSupportedLocales()[toIndex],unit);
  }

  /**
   * Rebuilds "unit, note (qualifiers)" and leaves out empty parts, e.g. unit "cup" with qualifiers
   * "packed" gives "cup (packed)". An empty unit that has a note or qualifiers becomes the
   * locale's eachUnit string.
   */
  private static String compose(Locale locale, String unit, String note, String qualifiers) {
    if (qualifiers.equals("") && note.equals(""))
      return unit;
    if (unit.equals(""))
      unit = UnitTable.getBundleString(locale,"eachUnit");
    if (qualifiers.equals("") && !note.equals(""))
      return unit + ", " + note;
    else if (!qualifiers.equals("") && note.equals(""))
      return unit + " (" + qualifiers + ")";
    else
      return unit + ", " + note + " (" + qualifiers + ")";
  }

  private static void loadTranslations(Locale locale) {
 try
     {
    int k = 0;
    // k stays 0 if the locale is not in the supported list, so its tables are then stored at index
    // 0.
    for (int i = 0; i < ShoppingList.getSupportedLocales().length; i++)
      if (locale.equals(ShoppingList.getSupportedLocales()[i])) {
        k = i;
      }
      URL url = ClassLoader.getSystemResource("Resources/unitsTrans_" + locale.toString() + ".dat");
      ObjectInputStream ois = new ObjectInputStream(url.openStream());
      englishToLocalTables[k] = new Hashtable();
      localToEnglishTables[k] = new Hashtable();
      // The resource holds an int count followed by that many UTF string pairs, English first and
      // local second; both sides are canonicalized before they are stored.
      int count = ois.readInt();
      for (int i=0;i<count;i++) {
        String enUnit = UnitTable.canonicalUnit(Locale.ENGLISH,ois.readUTF());
        String localUnit = UnitTable.canonicalUnit(locale,ois.readUTF());
        // The first mapping wins in each direction, so a repeated unit keeps its earliest pairing.
        if (!englishToLocalTables[k].containsKey(enUnit))
          englishToLocalTables[k].put(enUnit,localUnit);
        if (!localToEnglishTables[k].containsKey(localUnit))
          localToEnglishTables[k].put(localUnit,enUnit);
      }
      ois.close();
      // The locale is registered only after every pair has loaded. Any exception is printed and
      // leaves the locale unregistered.
      loadedLocales.put(locale,new Integer(k));
     } catch (Exception e) { e.printStackTrace(); }
    }
}
