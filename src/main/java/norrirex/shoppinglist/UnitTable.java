/*
 * Loads per-locale unit tables from the "units" resource bundle and two data files, then converts
 * between units for a single list item. Static lookups map unit and preparation words to canonical
 * forms and to gram or milliliter values. Each locale is loaded once, on first use, into its own
 * slot of the parallel static arrays. An instance takes portion names, amounts and weights from an
 * item's nutrition text and derives a weight per milliliter from the first volume portion. It then
 * answers weight and ratio queries for units and preparations.
 */
package norrirex.shoppinglist;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

public class UnitTable
{      
  public static int state = 0;

  /**
   * There is one slot per supported locale, and every per-locale array below is indexed by that
   * locale's position in the supported list.
   */
  private static final int STATIC_DATA_SIZE = ShoppingList.getSupportedLocales().length;
  /**
   * Maps each loaded Locale to its slot index in the static arrays.
   */
  private static final Hashtable localeIndexes = new Hashtable();


  public static String getBundleString(Locale locale, String key)
  {
    int index = indexForLocale(locale);
    return bundles[index].getString(key);
  }


  public static boolean isUsWeightUnit(Locale locale, String name)
  {
    int index = indexForLocale(locale);
    // The name is canonicalized first, so any synonym of a listed unit matches.
    return mainUsWeightUnits[index].contains(canonicalUnit(locale, name));
  }


  public static boolean isMetricWeightUnit(Locale locale, String name)
  {
    int index = indexForLocale(locale);
    return mainMetricWeightUnits[index].contains(canonicalUnit(locale, name));
  }


  public static String getDefaultWeightUnit(Locale locale)
  {
    return getBundleString(locale, "mainWeightUnit2");
  }


  public static String getMetricWeightUnit(Locale locale)
  {
    return getBundleString(locale, "mainWeightUnit4");
  }


  public static String getDefaultMainUnit(Locale locale)
  {
    // Any value other than "false" selects the metric unit; a null preference would make equals
    // throw.
    if (ShoppingList.getPreference("metricUnitsMode").equals("false"))
    {
      return getDefaultWeightUnit(locale);
    }
    else
    {
      return getMetricWeightUnit(locale);
    }
  }


  /**
   * Synchronized so two threads cannot load locale tables at the same time. A locale with no index
   * of its own is replaced by its supported locale, which is loaded if needed. The index of that
   * supported locale is then returned.
   */
  private static synchronized int indexForLocale(Locale locale)
  {
    if (!localeIndexes.containsKey(locale))
    {
      if (!localeIndexes.containsKey(locale = ShoppingList.findSupportedLocale(locale)))
      {
        loadLocale(locale);
      }
    }
    return ((Integer)localeIndexes.get(locale)).intValue();
  }


  private static void loadLocale(Locale locale)
  {
    int weightUnitCount, volumeUnitCount;
    int otherUnitCount, mmUnitCount;
    int mainWeightCount;
    int mainVolumeCount;
    String[] parts, usParts, metricParts;
    int index = 0;
    Locale[] locales = ShoppingList.getSupportedLocales();
    for (int idx = 0; idx < locales.length; idx++)
    {
      if (locales[idx].equals(locale))
        index = idx;
    }

    // The locale is registered and its bundle is set before any getBundleString call below, so
    // those calls find the index instead of starting another load.
    localeIndexes.put(locale, new Integer(index));
    bundles[index] = ResourceBundle.getBundle("units", locale);
    canonicalNames[index] = new Hashtable();
    metricAliases[index] = new Hashtable();
    metricCanonicals[index] = new Hashtable();
    milliliterMap[index] = new Hashtable();
    prepositionMap[index] = new Hashtable();
    gramMap[index] = new Hashtable();
    unitInfos[index] = new Hashtable();
    mainVolumeUnits[index] = new Vector();
    mainWeightUnits[index] = new Vector();
    mainUsWeightUnits[index] = new Vector();
    mainMetricWeightUnits[index] = new Vector();
    weightUnitCount = Integer.parseInt(getBundleString(locale, "nbWeightUnits"));
    weightUnitNames[index] = new String[weightUnitCount];

    // Each weightUnitN entry is a comma list of synonyms whose first word is the canonical name.
    // Every synonym maps to that name and to the entry's gram value, which is stored as a string
    // and parsed on each use.
    for (int idx = 1; idx <= weightUnitCount; idx++)
    {
      parts = UiUtil.splitOn(getBundleString(locale, "weightUnit" + String.valueOf(idx)), ',');
      weightUnitNames[index][idx-1] = parts [0];
      String gram = getBundleString(locale, "weightGram" + String.valueOf(idx));
      for (int wordIdx = 0; wordIdx < parts.length; wordIdx++)
      {
        canonicalNames[index].put(parts[wordIdx], parts[0]);
        gramMap[index].put(parts[wordIdx], gram);
      }
    }

    volumeUnitCount = Integer.parseInt(getBundleString(locale, "nbVolumeUnits"));
    volumeUnitNames[index] = new String[volumeUnitCount];

    // Volume units follow the same pattern, with milliliter values in place of grams.
    for (int idx = 1; idx <= volumeUnitCount; idx++)
    {
      parts = UiUtil.splitOn(getBundleString(locale, "volumeUnit" + String.valueOf(idx)), ',');
      volumeUnitNames[index][idx-1] = parts [0];
      String milliliters = getBundleString(locale, "volumeMilliliter" + String.valueOf(idx));
      for (int wordIdx = 0; wordIdx < parts.length; wordIdx++)
      {
        canonicalNames[index].put(parts[wordIdx], parts[0]);
        milliliterMap[index].put(parts[wordIdx], milliliters);
      }
    }

    otherUnitCount = Integer.parseInt(getBundleString(locale, "nbOtherUnits"));
    // Other units only get canonical names, with no gram or milliliter value.
    for (int idx = 1; idx <= otherUnitCount; idx++)
    {
      parts = UiUtil.splitOn(getBundleString(locale, "otherUnit" + String.valueOf(idx)), ',');
      for (int wordIdx = 0; wordIdx < parts.length; wordIdx++)
      {
        canonicalNames[index].put(parts[wordIdx], parts[0]);      
      }
    }

    mmUnitCount = Integer.parseInt(getBundleString(locale, "nbMMUnits"));
    for (int idx = 1; idx <= mmUnitCount; idx++)
    {
      parts = UiUtil.splitOn(getBundleString(locale, "MMUnit" + String.valueOf(idx)), ',');
      // When there is a second word, it becomes the alias of the first; every word maps back to
      // the first in metricCanonicals.
      if (parts.length > 1) metricAliases[index].put(parts[0], parts[1]);
      for (int wordIdx = 0; wordIdx < parts.length; wordIdx++)
      {
        metricCanonicals[index].put(parts[wordIdx], parts[0]);
      }
    }
    
    mainWeightCount = Integer.parseInt(getBundleString(locale, "nbMainWeightUnits"));
    for (int idx = 1; idx <= mainWeightCount; idx++)
    {
      mainWeightUnits[index].add(getBundleString(locale, "mainWeightUnit" + String.valueOf(idx)));
    }

    mainVolumeCount = Integer.parseInt(getBundleString(locale, "nbMainVolumeUnits"));
    for (int idx = 1; idx <= mainVolumeCount; idx++)
    {
      mainVolumeUnits[index].add(getBundleString(locale, "mainVolumeUnit" + String.valueOf(idx)));
    }
    
    // These two lists are single comma-separated entries rather than numbered keys.
    usParts = UiUtil.splitOn(getBundleString(locale, "mainUSWeightUnits"), ',');
    for (int idx = 0; idx < usParts.length; idx++)
    {
      mainUsWeightUnits[index].add(usParts[idx]);
    }
    
    metricParts = UiUtil.splitOn(getBundleString(locale, "mainMetricWeightUnits"), ',');
    for (int idx = 0; idx < metricParts.length; idx++)
    {
      mainMetricWeightUnits[index].add(metricParts[idx]);
    }
    
    try
    {
      // Each line holds two or three comma fields. The UnitInfo is keyed by both the first and the
      // second field, and with three fields it takes the third field instead of the second.
      URL resource = ClassLoader.getSystemResource("Resources/units_" + locale.toString() + ".dat");
      BufferedReader reader = new BufferedReader(new InputStreamReader(resource.openStream()));
      String line;      
      while ((line = reader.readLine()) != null)
      {
        String[] fields = UiUtil.splitOn(line, ',');	
	UnitInfo unitInfo;
	if (fields.length == 3) 
	{	
	  unitInfo = new UnitInfo(fields[0], fields[2]);
	}
	else
	{
	  unitInfo = new UnitInfo(fields[0], fields[1]);
	}
	unitInfos[index].put(fields[0], unitInfo);
	unitInfos[index].put(fields[1], unitInfo);
      }
      reader.close();
    }
    catch (IOException ex)
    {
        // A read error is printed and loading goes on with the lines already read.
        ex.printStackTrace();
    }


    try
    {
      URL resource = ClassLoader.getSystemResource("Resources/preps_" + locale.toString() + ".dat");
      BufferedReader reader = new BufferedReader(new InputStreamReader(resource.openStream()));
      String line;      
      while ((line = reader.readLine()) != null)
      {
        // Every word on a line maps to the line's first word, which is the canonical preparation.
        String[] fields = UiUtil.splitOn(line, ',');
	for (int idx = 0; idx < fields.length; idx++)
	{
	  prepositionMap[index].put(fields[idx], fields[0]);
	}
      }
      reader.close();
    }
    catch (IOException ex)
    {
        ex.printStackTrace();
    }
  }

  
  /**
   * Cuts a name at its first '(' and trims it, so "cup (chopped)" becomes "cup".
   */
  private String stripParenthetical(String name)
  {
    int indexOf = name.indexOf("(");
    if (indexOf > -1) return name.substring(0, indexOf).trim();
    return name;
  }


  /**
   * Resolves the canonical unit of the text before the first comma, after any parenthetical is
   * removed; for example, "cup, diced" resolves "cup".
   */
  private String getBaseUnit(String fullName)
  {
    String base = stripParenthetical(fullName);
    int commaIdx = base.indexOf(",");
    if (commaIdx > -1)
    {
      return canonicalUnit(locale, base.substring(0, commaIdx).trim());
    }
    else
    {
      return canonicalUnit(locale, base);
    }
  }


  /**
   * Splits the text from the first comma onward into trimmed qualifiers; with no comma, the result
   * is one empty string.
   */
  private String[] parseQualifiers(String fullName)
  {
    String base = stripParenthetical(fullName);
    String[] qualifiers;
    int commaIdx = base.indexOf(",");
    if (commaIdx > -1)
    {
      qualifiers = UiUtil.splitOn(base.substring(commaIdx), ',');    
    }
    else
    {
      qualifiers = new String[] { "" };
    }
    for (int i = 0; i < qualifiers.length; i++)
    {
      qualifiers[i] = qualifiers[i].trim();
    }
    return qualifiers;
  }


  // Appends the main weight units, and the main volume units when a volume unit is present.
  public static void addMainUnits(Locale locale, Vector units)
  {
    int index = indexForLocale(locale);
    Enumeration enumeration = mainWeightUnits[index].elements();
    while (enumeration.hasMoreElements())
    {
      String unit = (String)enumeration.nextElement();
      if (!units.contains(unit))
      {
        units.add(unit);
      }
    }
    boolean hasVolumeUnits = false;
    enumeration = units.elements();
    // Stops at the first unit that has a milliliter value; the main weight units just added are
    // scanned as well.
    while (enumeration.hasMoreElements() && !hasVolumeUnits)
    {
      if (hasVolumeMilliliter(locale, (String)enumeration.nextElement()))
      {
        hasVolumeUnits = true;
      }
    }
    if (hasVolumeUnits)
    {    
      enumeration = mainVolumeUnits[index].elements();
      while (enumeration.hasMoreElements())
      {
        String unit = (String)enumeration.nextElement();
        if (!units.contains(unit))
        {
          units.add(unit);
        }
      }
    }
  }


  private static Hashtable[] canonicalNames = new Hashtable[STATIC_DATA_SIZE];
  private static Hashtable[] metricAliases = new Hashtable[STATIC_DATA_SIZE];
  private static Hashtable[] metricCanonicals = new Hashtable[STATIC_DATA_SIZE];
  private static Hashtable[] prepositionMap = new Hashtable[STATIC_DATA_SIZE];
  private static Hashtable[] milliliterMap = new Hashtable[STATIC_DATA_SIZE];
  private static Hashtable[] gramMap = new Hashtable[STATIC_DATA_SIZE];
  private static Hashtable[] unitInfos = new Hashtable[STATIC_DATA_SIZE];

  private static final ResourceBundle[] bundles = new ResourceBundle[STATIC_DATA_SIZE];

  private static Vector[] mainVolumeUnits = new Vector[STATIC_DATA_SIZE];
  private static Vector[] mainWeightUnits = new Vector[STATIC_DATA_SIZE];
  private static String[][] weightUnitNames = new String[STATIC_DATA_SIZE][];
  private static String[][] volumeUnitNames = new String[STATIC_DATA_SIZE][];
  private static Vector[] mainUsWeightUnits = new Vector[STATIC_DATA_SIZE];
  private static Vector[] mainMetricWeightUnits = new Vector[STATIC_DATA_SIZE];

  /**
   * Portion names, counts and weights from the item's nutrition text, read together by index in
   * computeConversions.
   */
  private String[] itemNames;
  private float[] itemAmounts;
  private float[] itemWeights;
  /**
   * These two arrays are parallel: each amount is the weight of one of the matching unit.
   */
  private String[] resolvedUnits;
  private float[] resolvedAmounts;

  private boolean hasReference = false;
  /**
   * Weight per milliliter of the item; it stays 0 when no portion is in a volume unit.
   */
  private float referenceFactor = 0;
  private Locale locale;
  private int localeIndex;


  /**
   * Static initializers run in source order, so this block runs after the static arrays above have
   * been created; placed above them, loadLocale would write into null arrays.
   */
  static 
  {
    loadLocale(ShoppingList.getDefaultLocale());
  }

  

  public UnitTable(Locale locale, ListItem item, boolean useNotes)
  {
    this.locale = locale;
    // Loads this locale's tables if this is its first use.
    localeIndex = indexForLocale(locale);

    String itemInfo = "";
    if (item != null)
    {
      if (useNotes)
        itemInfo = item.getNotes();
      else
        itemInfo = item.getLanguage();
    }
    // With no item, or with empty notes or language text, the table holds only the main units.
    if (itemInfo.equals(""))
    {
      itemNames = new String[0];
      itemAmounts = new float[0];
      itemWeights = new float[0];
    }
    else
    {
      try
      {
        NutritionInfo info = new NutritionInfo(itemInfo, locale);
        itemNames = info.getPortionNames();
        itemAmounts = info.getPortionAmounts();
        itemWeights = info.getPortionWeights();
      }
      catch (Exception ex)
      {
        itemNames = new String[0];
        itemAmounts = new float[0];
        itemWeights = new float[0];
      }
    }
    computeConversions();
  }


  private void computeConversions()
  {
    Vector units = new Vector();
    hasReference = false;
    // The first portion given in a volume unit yields the grams per milliliter factor.
    for (int i = 0; i < itemNames.length; i++)
    {
      units.add(canonicalUnit(locale, itemNames[i]));
      if (!hasReference && (hasVolumeMilliliter(locale, stripParenthetical(itemNames[i]))))
      {
        hasReference = true;
        // Example: a portion of 0.5 of a 240 ml unit that weighs 120 gives 120 / 0.5 / 240 = 1 per
        // milliliter.
        referenceFactor = (itemWeights[i] / itemAmounts[i]) / Float.parseFloat((String)milliliterMap[localeIndex].get(stripParenthetical(itemNames[i])));
      }
    }

    // The second pass matches on the base unit before any comma, for portion names that carry
    // qualifiers.
    if (!hasReference)
    {
      for (int i = 0; i < itemNames.length; i++)
      {
        if (!hasReference && (hasVolumeMilliliter(locale, getBaseUnit(itemNames[i]))))
        {
          hasReference = true;
          referenceFactor = (itemWeights[i] / itemAmounts[i]) / Float.parseFloat((String)milliliterMap[localeIndex].get(getBaseUnit(itemNames[i])));
        }
      }
    }

    // Main units are appended after the portion units, so index i below still lines up with
    // itemNames[i].
    addMainUnits(locale, units);

    resolvedUnits = new String[units.size()];
    resolvedAmounts = new float[units.size()];

    for (int i = 0; i < resolvedUnits.length; i++)
    {
      resolvedUnits[i] = (String)units.get(i);
      if (i < itemNames.length)
      {
        // Weight of one unit of this portion; for example, 120 / 0.5 = 240.
        resolvedAmounts[i] = itemWeights[i] / itemAmounts[i];
      }
      else if (gramMap[localeIndex].containsKey(units.get(i)))
      {
        resolvedAmounts[i] = Float.parseFloat((String)gramMap[localeIndex].get(units.get(i)));
      }
      else
      {
        // Otherwise the unit's milliliter value is scaled by referenceFactor, which gives 0 when
        // no reference was found.
        resolvedAmounts[i] = Float.parseFloat((String)milliliterMap[localeIndex].get(units.get(i))) * referenceFactor;
      }
    }
  }


  public String[] getUnits()
  {
    // Returns the internal array itself, so changing it changes this table.
    return resolvedUnits;
  }


  /**
   * True when the resolved name is exactly itemName joined to the preparation by the bundle's
   * separator. It is also true when its base unit equals itemName's canonical unit and any
   * qualifier is the same preparation.
   */
  private boolean matchesPreparation(String itemName, String preparation, String resolved)
  {
    String base = stripParenthetical(resolved);
    if (base.equals(itemName + getBundleString(locale, "preparationInstructionSeparator") + preparation))
    {
        return true;
    }
    else
    {
	String baseUnit = getBaseUnit(base);
	String[] qualifiers = parseQualifiers(base);
	if (baseUnit.equals(canonicalUnit(locale, itemName)))
	{
	    for (int i = 0; i < qualifiers.length; i++)
	    {
		if (samePreparation(locale, qualifiers[i], preparation))
		    return true;
	    }	
	}
    }
    return false;
  }


  public float getAmountFor(String unit, String preparation)
  {
    // First pass: a portion that names this unit with this preparation.
    for (int i = 0; i < resolvedUnits.length; i++)
    {
      if (matchesPreparation(unit, preparation, resolvedUnits[i]))
      {
        return resolvedAmounts[i];
      }
    }

    // Second pass: scale from another volume unit in the table by the ratio of milliliters. For
    // example, a 240 ml unit stored at 240 gives 240 * 15 / 240 = 15 for a 15 ml unit; the unit
    // must itself be a milliliter key.
    if (hasVolumeMilliliter(locale, unit))
    {
      for (int i = 0; i < volumeUnitNames[localeIndex].length; i++)
      {
        String alt = volumeUnitNames[localeIndex][i];
        for (int j = 0; j < resolvedUnits.length; j++)
        {
          if (matchesPreparation(alt, preparation, resolvedUnits[j]))
          {
            return (resolvedAmounts[j] * Float.parseFloat((String)milliliterMap[localeIndex].get(unit)) / Float.parseFloat((String)milliliterMap[localeIndex].get(alt)));
          }
        }
      }
    }

    // Last, retry without the preparation; a call with an empty preparation cannot recurse again,
    // so it ends at 0.
    if (!preparation.equals(""))
    {
      return getAmountFor(unit, "");
    }
    return 0;
  }


  public float getGramsOf(String unit)
  {
    // Lookup order: fixed gram value, then volume times the reference factor. After that, a
    // resolved unit equal to the canonical name, then one equal after stripping parentheses, then
    // one with the same base unit; 0 when none match.
    if (gramMap[localeIndex].containsKey(unit))
    {
      return Float.parseFloat((String)gramMap[localeIndex].get(unit));
    }

    if ((referenceFactor != 0) && hasVolumeMilliliter(locale, unit))
    {
      return (referenceFactor * Float.parseFloat((String)milliliterMap[localeIndex].get(unit)));
    }

    String unitName = canonicalUnit(locale, unit);
    for (int i = 0; i < resolvedUnits.length; i++)
    {
      if (resolvedUnits[i].equals(unitName))
      {
        return resolvedAmounts[i];
      }
    }

    for (int i = 0; i < resolvedUnits.length; i++)
    {
      if (stripParenthetical(resolvedUnits[i]).equals(unitName))
      {
        return resolvedAmounts[i];
      }
    }

    for (int i = 0; i < resolvedUnits.length; i++)
    {
      if (getBaseUnit(resolvedUnits[i]).equals(unitName))
      {
        return resolvedAmounts[i];
      }
    }

    return 0;
  }
 
      
  /**
   * Tries the exact text, then its lowercase form, then a UnitInfo name; an unknown unit comes
   * back trimmed but otherwise unchanged.
   */
  public static String canonicalUnit(Locale locale, String template)
  {
    int index = indexForLocale(locale);
    String tmpl = template.trim();
    if (canonicalNames[index].containsKey(tmpl))
    {
      return (String)canonicalNames[index].get(tmpl);
    }
    else if (canonicalNames[index].containsKey(tmpl.toLowerCase()))
    {
      return (String)canonicalNames[index].get(tmpl.toLowerCase());
    }
    else
    {
      return getUnitInfoName(locale, tmpl);
    }
  }


  /**
   * Same lookup against the metric aliases; the trimmed input is returned when there is no alias.
   */
  public static String canonicalMetricAlias(Locale locale, String template)
  {
    int index = indexForLocale(locale);
    String tmpl = template.trim();
    if (metricAliases[index].containsKey(tmpl))
    {
      return (String)metricAliases[index].get(tmpl);
    }
    else if (metricAliases[index].containsKey(tmpl.toLowerCase()))
    {
      return (String)metricAliases[index].get(tmpl.toLowerCase());
    }
    else
    {
      return tmpl;
    }
  }


  public static String canonicalMetricUnit(Locale locale, String template)
  {
    int index = indexForLocale(locale);
    String tmpl = template.trim();    
    if (metricCanonicals[index].containsKey(tmpl))
    {
      return (String)metricCanonicals[index].get(tmpl);
    }
    else if (metricCanonicals[index].containsKey(tmpl.toLowerCase()))
    {
      return (String)metricCanonicals[index].get(tmpl.toLowerCase());
    }
    else
    {
      return tmpl;
    }
  }

  
  /**
   * Only the lowercase form is looked up, so an unknown preparation comes back lowercased.
   */
  public static String canonicalPreparation(Locale locale, String template)
  {
    int index = indexForLocale(locale);
    String tmpl = template.trim();
    if (prepositionMap[index].containsKey(tmpl.toLowerCase()))
    {
      return (String)prepositionMap[index].get(tmpl.toLowerCase());
    }
    else
    {
      return tmpl.toLowerCase();
    }
  }


  public static String getUnitInfoName(Locale locale, String unit)
  {
    int index = indexForLocale(locale);
    if (unitInfos[index].containsKey(unit))
    {
      return ((UnitInfo)(unitInfos[index].get(unit))).getName();
    }
    else
    {
      return unit;
    }
  }


  /**
   * Precondition: name must be a milliliter key, otherwise parseFloat receives null and throws.
   */
  public static float getVolumeMilliliter(Locale locale, String name)
  {
    return Float.parseFloat((String)milliliterMap[indexForLocale(locale)].get(name));
  }


  /**
   * Returns the per-locale vector itself, which all callers share.
   */
  public static Vector getMainWeightUnits(Locale locale)
  {
    int index = indexForLocale(locale);
    return mainWeightUnits[index];
  }


  public static boolean sameUnit(Locale locale, String unit1, String unit2)
  {
    return canonicalUnit(locale, unit1).equals(canonicalUnit(locale, unit2));
  }


  public static boolean samePreparation(Locale locale, String prep1, String prep2)
  {
    return canonicalPreparation(locale, prep1).equals(canonicalPreparation(locale, prep2));
  }


  /**
   * The name is matched exactly as given, without canonicalization.
   */
  public static boolean hasGramWeight(Locale locale, String name)
  {
    return gramMap[indexForLocale(locale)].containsKey(name);
  }


  public static float getGramWeight(Locale locale, String name)
  {
    int index = indexForLocale(locale);
    if (gramMap[index].containsKey(name))
    {
      return Float.parseFloat((String)gramMap[index].get(name));
    }
    else
    {
      return 0;
    }
  }


  /**
   * The name is matched exactly as given, without canonicalization.
   */
  public static boolean hasVolumeMilliliter(Locale locale, String name)
  {
    return milliliterMap[indexForLocale(locale)].containsKey(name);
  }


  /**
   * Returns 1 for the same unit, or the milliliter ratio for two volume units (15 ml against 240
   * ml gives 16). Otherwise, when refWeight and unit1's grams are both nonzero, it returns
   * refWeight over unit1's grams and ignores unit2. Failing that, it returns the gram ratio, or 0.
   */
  public float getRatio(String unit1, String unit2, float refWeight)
  {
      	if (sameUnit(locale, unit1, unit2))
	  		return 1;

	  	if (hasVolumeMilliliter(locale, unit1) && hasVolumeMilliliter(locale, unit2))
	  		return getVolumeMilliliter(locale, unit2) / getVolumeMilliliter(locale, unit1);

	  	if (refWeight == 0 || getGramsOf(unit1) == 0)
	  	{
	  		if (getGramsOf(unit1) != 0 && getGramsOf(unit2) != 0)
	  		{
	  			return getGramsOf(unit2) / getGramsOf(unit1);
	  		}
	  		else
	  		{
	  			return 0;
	  		}
	  	}
	  	else
	  	{
	  		return refWeight / getGramsOf(unit1);
	  	}
  }


  /**
   * Static form that uses only the fixed gram table and none of an item's portions; it returns 0
   * when the units share no scale.
   */
  public static float getConversionRatio(Locale locale, String unit1, String unit2)
  {
	if (sameUnit(locale, unit1, unit2))
  		return 1;

  	if (hasVolumeMilliliter(locale, unit1) && hasVolumeMilliliter(locale, unit2))
  		return getVolumeMilliliter(locale, unit2) / getVolumeMilliliter(locale, unit1);

  	if (hasGramWeight(locale, unit1) && hasGramWeight(locale, unit2))
  		return getGramWeight(locale, unit2) / getGramWeight(locale, unit1);

  	return 0;
  }
}
