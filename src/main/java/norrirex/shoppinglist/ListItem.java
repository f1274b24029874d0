/*
 * Models one shopping-list entry as a childless tree node under a GroupNode, holding its name,
 * description, quantity text and costing fields. The display text starts as the original text;
 * appendText merges further quantities into it and reset restores it, while splitWords keeps a
 * lower-case word array in step with name and description. The locale, found through the parent
 * and grandparent nodes, drives collation in compareTo and the unit tables behind the cost
 * methods. New items draw ids from a counter persisted to the preferences on every allocation.
 */
package norrirex.shoppinglist;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.Collator;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Enumeration;
import java.util.Locale;

import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

/**
 * One shopping list item, shown as a leaf in the list tree.
 *
 * The cost is computed from the quantity as quantity / costPerUnit / costQuantity.
 */
public class ListItem
    implements MutableTreeNode,
               Serializable, Comparable
{
    
  /**
   * Starting point for new ids, read from the maxItemId preference when the class loads; nextId
   * advances it and writes it back so ids keep rising across runs.
   */
  private static int maxId = 
    Integer.parseInt(ShoppingList.getPreference("maxItemId"));
                              
                              
  private int id;
  private GroupNode parent;
  private String name, description;
  private String text;
  private String originalText;
  private String[] words;
  private boolean merged;
  private boolean refuse;
  private String fraction;
  private String language;
  private String unitType;
  private String quantity;
  private String costQuantity;
  private String costUnit;
  private float costPerUnit;
  private Collator collator = null;
  

  /**
   * Shared by every item for parsing and formatting quantities: English locale so '.' is the
   * decimal point, no grouping, up to three fraction digits; e.g. 1234.5678 formats as "1234.568"
   * and 2.0 as "2".
   */
  public static NumberFormat numberFormat =
	  NumberFormat.getNumberInstance(Locale.ENGLISH);

  static {
      numberFormat.setMinimumFractionDigits(0);
      numberFormat.setMaximumFractionDigits(3);
      numberFormat.setGroupingUsed(false);
     }
  


  /**
   * Restores an item with every field given; name and description must be non-null because
   * splitWords lower-cases them.
   */
  public ListItem(GroupNode parent, int id,
                  String name,
                  String description, String originalText,
                  boolean refuse,
                  String fraction, String language, String unitType,
                  String quantity,
                  String costQuantity, String costUnit, float costPerUnit)
  {
    this.parent = parent;
    this.id = id;
    this.name = name;
    this.description = description;
    this.originalText = originalText;
    this.refuse = refuse;
    this.fraction = fraction;
    this.language = language;
    this.unitType = unitType;
    this.quantity = quantity;
    this.costQuantity = costQuantity;
    this.costUnit = costUnit;
    this.costPerUnit = costPerUnit;
    this.text = originalText;
    this.merged = false;
    splitWords();
  }

  /**
   * Creates a new item with defaults and a freshly allocated id, which also saves the preferences.
   * parent is assigned before the cost unit's gram weight is looked up, so that lookup uses the
   * parent category's locale.
   */
  public ListItem(GroupNode parent, String name,
                  String originalText,
                  boolean refuse)
  {
    this.id = nextId();
    this.parent = parent;
    this.name = name;
    this.description = "";
    this.originalText = originalText;
    this.refuse = refuse;
    this.fraction = "";
    this.language = "";
    this.unitType = "WEIGHT";
    this.quantity = "";
    this.costQuantity =
      ShoppingList.getLocalizedString("defaultCostQuantity");
    this.costUnit = ShoppingList.getLocalizedString("defaultCostUnit");
    this.costPerUnit = UnitTable.getGramWeight(getLocale(), costUnit);
    this.text = originalText;
    this.merged = false;
    splitWords();
  }
  
  public void initCollator()
  {
    collator = Collator.getInstance(getLocale());
  }

  /**
   * Nulling the collator keeps it out of the default serialized form; the finally block puts it
   * back even if writing fails.
   */
  private void writeObject(ObjectOutputStream out) throws IOException
  {
    // the collator is rebuilt on demand by compareTo
    Collator saved = collator;
    collator = null;
    try {
      out.defaultWriteObject();
    } finally {
      collator = saved;
    }
  }
  
  public int compareTo(Object o)
  {
      if (collator == null)
          initCollator();
      return collator.compare(getName(), ((ListItem) o).getName());
  }
  
  /**
   * Synchronized so two items created at once cannot get the same id; e.g. a stored maxItemId of
   * 41 yields id 42 and stores 42.
   */
  private static synchronized int nextId()
  {
    maxId++;
    
    ShoppingList.setPreference("maxItemId", String.valueOf(maxId));
    ShoppingList.savePreferences();
    return maxId;
  }
  
  public Object clone()
  {
    // The copy has no parent, so its getLocale uses the default locale until setParent; text and
    // merged are set afterwards because the constructor resets them.
    ListItem item2 =
      new ListItem(null, id, getName(),
                   description, originalText, refuse, fraction, language,
                   unitType,
                   quantity, costQuantity, costUnit, costPerUnit);
    item2.setText(text);
    item2.setMerged(merged);
    return item2;
  }

  public boolean equals(Object o)
  {
    if (o instanceof ListItem)
    {
      ListItem item2 = (ListItem)o;
      // Description, notes, language and the quantity and costing fields take no part in equality.
      return (id == item2.getId() &&
	      getName().equals(item2.getName()) &&
              originalText.equals(item2.getOriginalText()) &&
	      refuse == item2.isRefuse() &&
	      text.equals(item2.getText()) &&
	      merged == item2.isMerged());
    }
    return false;
  }

  public boolean getAllowsChildren()
  {
    return false;
  }

  public int getChildCount()
  {
    return 0;
  }

  public boolean isLeaf()
  {
    return true;
  }

  public TreeNode getParent()
  {
    return parent;
  }

  /**
   * As a leaf, the item reports no children: children and getChildAt return null, getIndex returns
   * -1, and insert and remove do nothing.
   */
  public Enumeration children()
  {
    return null;
  }

  public TreeNode getChildAt(int childIndex)
  {
   return null;
  }

  public int getIndex(TreeNode node)
  {
    return -1;
  }

  public void insert(MutableTreeNode child, int index) 
  {     
  }

  public void remove(MutableTreeNode node)
  {
        
  }

  public void remove(int index)
  {
        
  }

  public void removeFromParent()
  {
    // Only clears this item's reference; the parent node's own child list is not touched here.
    this.parent = null;
  }

  public void setParent(MutableTreeNode newParent)
  {
    parent = (GroupNode) newParent;
  }

  public void setUserObject(Object object)
  {
    // Copies every field of another ListItem into this node, so the node object stays the same
    // while its content changes; the argument must be a ListItem.
    ListItem item2 = (ListItem) object;
    id = item2.getId();
    setName(item2.getName());
    description = item2.getDescription();
    originalText = item2.getOriginalText();
    merged = item2.isMerged();
    text = item2.getText();
    refuse = item2.isRefuse();
    fraction = item2.getNotes();
    language = item2.getLanguage();
    unitType = item2.getUnitType();
    quantity = item2.getQuantity();
    costQuantity = item2.getCostQuantity();
    costUnit = item2.getCostUnit();
    costPerUnit = item2.getCostPerUnit();
  }

  public String getName()
  {
    return name;
  }

  public void setName(String name)
  {
    this.name = name;
    splitWords();
  }

  public String getDescription()
  {
    return description;
  }

  public void setDescription(String description)
  {
    this.description = description;
    splitWords();
  }

  public String getOriginalText()
  {
    return originalText;
  }

  public void setOriginalText(String originalText)
  {
    this.originalText = originalText;
  }

  public boolean isMerged()
  {
    return merged;
  }

  public void setMerged(boolean merged)
  {
    this.merged = merged;
  }

  public int getId()
  {
    return id;
  }

  protected void setId(int id)
  {
    this.id = id;
  }

  
  public String getQuantity()
  {
      return quantity;
  }
  
  public String getCostQuantity()
  {
      return costQuantity;
  }
  
  public String getCostUnit()
  {
      return costUnit;
  }
  
  public float getCostPerUnit()
  {
      return costPerUnit;
  }
  
  
  public void recalculateCost()
  {
      // A unit with a fixed gram weight in the locale's table uses it directly; otherwise a
      // UnitTable built for this item supplies the grams of the cost unit.
      if (UnitTable.hasGramWeight(getLocale(), getCostUnit()))
          costPerUnit = UnitTable.getGramWeight(getLocale(), getCostUnit());
      else {
		  UnitTable unitTable = new UnitTable(getLocale(), this, true);

          costPerUnit = unitTable.getGramsOf(getCostUnit());
      }
  }
  
  
  public float computeCost()
  {
      // An empty quantity or a zero costPerUnit gives 0 rather than dividing by zero; an
      // unparseable number also gives 0.
      if (getQuantity().equals("") || costPerUnit == 0f) return 0f;      
      try {
          // E.g. quantity "500", costPerUnit 1000 and costQuantity "2" give 500 / 1000 / 2 = 0.25.
          // Only with the preference on and a cost unit that is neither gram nor milliliter based
          // is this multiplied by 1 minus getPercentage(), so 20% refuse gives 0.2.
          if (ShoppingList.getPreference("correctCostingQuantitiesForRefuse").equals("true") &&
              !UnitTable.hasGramWeight(getLocale(), getCostUnit()) &&
              !UnitTable.hasVolumeMilliliter(getLocale(), getCostUnit()))
              return (float) (numberFormat.parse(getQuantity()).floatValue() / costPerUnit /
                  numberFormat.parse(getCostQuantity()).floatValue() * (1. - getPercentage()));
	  
          else
              return numberFormat.parse(getQuantity()).floatValue() / costPerUnit /
                  numberFormat.parse(getCostQuantity()).floatValue();      
      } catch (ParseException fail) {
          return 0f;
      }
  }

  public String getText()
  {
    return text;
  }

  public void setText(String text)
  {
    this.text = text;
  }
  
  public Locale getLocale()
  {
      try { 
        // Item to GroupNode to Category3; a missing parent or grandparent throws
        // NullPointerException, which falls back to the default locale.
        return ((Category3) ((GroupNode) getParent()).getParent()).getLocale();
      } catch (NullPointerException e) { return ShoppingList.getDefaultLocale(); }
  }

  public static String withRecipeTitle(String key, String s)
  {
      // E.g. key "Pancakes" turns "2 eggs" into "2 eggs (Pancakes)" and "" into "(Pancakes)"; keys
      // starting with <sublist>, blank keys, or the addRecipeTitle preference off leave s
      // unchanged.
      if (!key.startsWith("<sublist>") && ShoppingList.getPreference("addRecipeTitle").equals("true")
	      && !key.trim().equals(""))
	  {
	      if (s.equals(""))
		  s = "(" + key + ")";
	      else
		  s += " (" + key + ")";
	  }
      
      return s;
      
  }

  public void appendText(String key, String s)
  {
      s = withRecipeTitle(key, s);
      

    if (merged)
    {
      String[] amounts = 
	UiUtil.splitOn(text, '|');
      QuantityParser qp = new QuantityParser();
      qp.parse2(s, Locale.ENGLISH);
      double quantity = qp.getValue();
      String remainder = qp.getRemainder();
      boolean hadSameUnit = false;
      for (int i = 0;
	   i < amounts.length && !hadSameUnit;
	   i++)
      {
	qp.parse2(amounts[i], Locale.ENGLISH);
	double quantity2 = qp.getValue();
	String remainder2 = qp.getRemainder();
	// Only the first amount whose remainder matches exactly absorbs the new value: when s parses
	// to 1 with remainder "cup" and an amount to 2 with remainder "cup", that amount becomes "3
	// cup"; a zero sum keeps just the remainder.
	if (remainder2.equals(remainder))
	{
	  quantity2 += quantity;
	  hadSameUnit = true;
	  if (quantity2 != 0.)
	    amounts[i] = numberFormat.format(quantity2) + " " + remainder2;
	  else
	    amounts[i] = remainder2;
	}
      }
      // Rebuilt with " | " between amounts, each after the first trimmed; with no matching unit
      // the new text is appended as a separate amount.
      if (hadSameUnit)
      {
	text = amounts[0];
	for (int i = 1; i < amounts.length; i++)
	  text = text + " | " + amounts[i].trim();
      }
      else
	text = text + " | " + s;
    }
    else
    {
      merged = true;
      text = s;
    }
  }

  public boolean isRefuse()
  {
    return refuse;
  }

  public void setRefuse(boolean refuse)
  {
    this.refuse = refuse;
  }

  public String getNotes()
  {
    return fraction;
  }

  public void setNotes(String fraction)
  {
    this.fraction = fraction;
  }

  public String getLanguage()
  {
    return language;
  }

  public void setLanguage(String language)
  {
    this.language = language;
  }

  public String getUnitType()
  {
    return unitType;
  }

  public static String weightUnitName()
  {
    if (ShoppingList.getPreference("metricUnitsMode").equals("true"))
      return "g";
    else
      return "oz";
  }

  public static String volumeUnitName()
  {
     if (ShoppingList.getPreference("metricUnitsMode").equals("true"))
      return "l";
    else
      return "fl oz";
  }

  public String getUnitLabel()
  {
    // WEIGHT and VOLUME map to g or oz and l or fl oz by the metricUnitsMode preference; any other
    // unit type is shown as is.
    if (unitType.equals("WEIGHT"))
      return weightUnitName();
    else if (unitType.equals("VOLUME"))
      return volumeUnitName();
    else
      return unitType;
  }

  

  
  public void setUnitType(String unitType)
  {
    this.unitType = unitType;
  }

  public void reset()
  {
    // Undoes all appendText merges; originalText is never changed by them.
    merged = false;
    text = originalText;
  }

  private void splitWords()
  {
    //join name and description, then split on '|' into trimmed, non-empty words
    String concatenation = 
      getName().toLowerCase() + "|" + description.toLowerCase();
    String[] rawWords = UiUtil.splitOn(concatenation, '|');

    // Two passes: count the non-empty trimmed pieces, then fill an array of exactly that size.
    // E.g. name "Flour" with description "" gives "flour|" and words ["flour"].
    int wordCount = 0;
    for (int i = 0; i < rawWords.length; i++)
    {
      rawWords[i] = rawWords[i].trim();
      if (!rawWords[i].equals(""))
        wordCount++;
    }
    words = new String[wordCount];
    int j = 0;
    for (int i = 0; i < rawWords.length; i++)
    {
      if (!rawWords[i].equals(""))
      {
        words[j] = rawWords[i];
        j++;
      }
    }
  }

  public String[] getWords()
  {
    // Returns the internal array itself, so changes by the caller alter this item's words.
    return words;
  }


  public double getPercentage()
  {
      if (!fraction.equals("")) {
          try{          
              // The notes are read through NutritionInfo, whose getSource() must be an integer
              // percent; e.g. "20" gives 0.2, and any failure gives 0.
              return Integer.parseInt(
                  new NutritionInfo(fraction, getLocale()).getSource())  /100.;
          } catch (Exception e) { return 0.; }
      }
      return 0.;
  }
  
  public String toString()
  {
    return getName();
  }
  
  public Amount getCostSummary()
  {
      UnitTable unitTable = new UnitTable(getLocale(), this, true);
    String[] economicUnits = unitTable.getUnits();
    String[] units = new String[economicUnits.length+1];
    for (int i = 0; i<economicUnits.length; i++)
        units[i] = economicUnits[i];
    units[economicUnits.length] = getCostUnit();
    double total = 0.0;
    String totalUnit="";
    boolean isMultiple = false;
    String[] amounts =  UiUtil.splitOn(text, '|');
    if (amounts.length == 0)
        return null;
    if (amounts.length > 1)
        isMultiple=true;
    QuantityParser qp = new QuantityParser();
    qp.parse2(amounts[0], Locale.ENGLISH);

    if (qp.isInvalid()) return null;
    total = qp.getValue();
    //get the units
    UnitParser up = new UnitParser(getLocale());
    up.parse(qp.getRemainder(), (units));
    if (up.isFailed())
      return null;
    totalUnit = up.getUnit();
    if (!up.getRemainder().trim().equals(""))
        isMultiple = true;
    for (int i = 1; i<amounts.length; i++)
        {
            qp.parse2(amounts[i], Locale.ENGLISH);
            if (qp.isInvalid()) return null;
            double quantity = qp.getValue();
            String qRemainder = qp.getRemainder();
            up.parse(qRemainder, units);
            if (up.isFailed())
                return null;
            // Each later amount is converted into the first amount's unit; e.g. with amounts "1 kg
            // | 500 g" and a ratio of 0.001, the total is 1.5 kg. A zero ratio, an invalid
            // quantity or an unknown unit makes the whole summary null.
            double multiplyer = unitTable.getRatio(totalUnit,  up.getUnit(), 0.0f);
            if (multiplyer == 0.0) return null;
            total += quantity*multiplyer;
        }
    
    return new Amount(total, totalUnit, isMultiple);
    
  }
}
