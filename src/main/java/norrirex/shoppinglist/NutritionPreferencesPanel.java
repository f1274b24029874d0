/*
 * Shows and edits the nutrition preferences. The refuse-description and refuse-percent prompts and
 * the prompts for nutrients 0 to 49 are sorted into an active and an inactive Vector, based on the
 * stored preferences. Two buttons move the selected prompts between those Vectors and refresh both
 * lists. A combo box lists the formatter names found in NutritionScript.scriptDir and shows each
 * one's localized name, and a text area below it shows the chosen format's description. apply
 * writes everything back by testing whether each prompt string is in the active Vector, then saves
 * the preferences.
 */
package norrirex.shoppinglist;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FilenameFilter;
import java.util.Locale;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListCellRenderer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The panel displaying preferences about nutrition.
 */
public class NutritionPreferencesPanel extends SettingsPanel
    implements ListSelectionListener
{
  /**
   * Holds prompt strings, not indices. apply identifies each nutrient by testing whether its
   * prompt is in this Vector.
   */
  private Vector activeItems;
  private Vector inactiveItems;
  private JList activeList;
  private JList inactiveList;
  private JButton activateButton;
  private JButton deactivateButton;
  private JCheckBox displayNutrInRecipesBox;
  private JCheckBox displayNutrInMenusBox;
  private JRadioButton energyInCalRadio;
  private JRadioButton energyInKjRadio;
  private JComboBox formatCombo;
  private JTextArea descriptionArea;

  public NutritionPreferencesPanel()
  {
    buildLayout();
  }

  /**
   * Find the list of available formatters.
   * Files in NutritionScript.scriptDir ending with ".txt" are considered to
   * be formatters.
   *
   * @return The list of formatter names.
   */
  private Vector listFormats()
  {
    // Only file names ending in ".txt" are returned. Their order comes from the file system, so
    // the combo box order of files follows it.
    String list[]=
    NutritionScript.scriptDir.list(
    new FilenameFilter()
    {
      public boolean accept(File dir,String name)
      {
        if(name.endsWith(".txt"))
          return true;
        else
          return false;
      }
    }
    );
    // The two built-in format names always come first, ahead of any file-based names.
    Vector res=new Vector();
    res.add("SHORT_FORMAT");
    res.add("LONG_FORMAT");
    Locale knownLocales[]=ShoppingList.getSupportedLocales();
    // Example with default locale "fr": "brief_fr.txt" gives "brief", "brief_en.txt" is skipped if
    // "en" is a supported locale, and "brief.txt" also gives "brief". The contains checks keep
    // "brief" in the list only once.
    for(int i=0;i<list.length;i++)
      if(list[i].endsWith("_"+ShoppingList.getDefaultLocale().toString()+".txt"))
      {
        // Only the current locale
        String name=stripLocaleSuffix(list[i],ShoppingList.getDefaultLocale());
        if(!res.contains(name)) res.add(name);
      }
      else
      {
        // This is either our script name, or another locale
        boolean isOtherLocale=false;
        // Stops at the first supported locale whose suffix matches.
        for(int j=0;j<knownLocales.length && !isOtherLocale;j++)
          if(list[i].endsWith("_"+knownLocales[j].toString()+".txt"))
            isOtherLocale=true;
        // A file with no known locale suffix is treated as a base formatter name and is used only
        // after stripping ".txt".
        if(!isOtherLocale)
        {
          // It is our name
          String name=stripLocaleSuffix(list[i],null);
          if(!res.contains(name)) res.add(name);
        }
      }
    return res;
  }

  /**
   * Remove the locale suffix from the name of a formatter.
   *
   * @param name   Name of the formatter.
   * @param locale Locale suffix.
   * @return The formatter name, with the given locale suffix removed.
   */
  private String stripLocaleSuffix(String name,Locale locale)
  {
    String suffix;
    if(locale==null) suffix=""; else suffix="_"+locale.toString();
    // Cuts the suffix plus ".txt" off the end without checking that it is there, so callers must
    // pass only names that end with it. Example: "brief_fr.txt" (12 characters) with locale "fr"
    // drops "_fr.txt" (7 characters) and leaves "brief".
    return name.substring(0,name.length()-(suffix+".txt").length());
  }

  /**
   * Lay out preferences.
   */
  private void buildLayout()
  {
    // Running row counter shared by the outer grid and, further down, by innerPanel.
    int y=0;

    activeItems=new Vector();
    inactiveItems=new Vector();

    // Stored booleans are strings and are compared with "true", so any other value counts as
    // false.
    if(ShoppingList.getPreference("displayRefuseDesc").equals("true"))
      activeItems.addElement(ShoppingList.getLocalizedString("refuseDescPrompt"));
    else
      inactiveItems.addElement(ShoppingList.getLocalizedString("refuseDescPrompt"));
    if(ShoppingList.getPreference("displayRefusePercent").equals("true"))
      activeItems.addElement(ShoppingList.getLocalizedString("refusePercentPrompt"));
    else
      inactiveItems.addElement(ShoppingList.getLocalizedString("refusePercentPrompt"));

    // The fixed count of 50 must match the loop in apply, or nutrients past the smaller count
    // would never be shown or saved.
    for(int i=0;i<50;i++)
      if(NutritionInfo.isNutrientDisplayed(i))
        activeItems.addElement(NutritionInfo.getNutrientPrompt(ShoppingList.getResourceLocale(),i));
      else
        inactiveItems.addElement(NutritionInfo.getNutrientPrompt(ShoppingList.getResourceLocale(),i));

    // The list reads from the Vector itself, which sends no change events, so each move calls
    // setListData to refresh the display.
    activeList=new JList(activeItems);
    activeList.setVisibleRowCount(10);
    activeList.setFixedCellWidth(150);
    activeList.addListSelectionListener(this);
    // Setting a prototype value makes JList recompute its fixed cell width and height from that
    // string, so the cell size in effect comes from the prototype, which is set after the fixed
    // width of 150.
    activeList.setPrototypeCellValue("fgfgfgfgfgfgfgfgfg");
    inactiveList=new JList(inactiveItems);
    inactiveList.setVisibleRowCount(10);
    inactiveList.setFixedCellWidth(150);
    inactiveList.addListSelectionListener(this);
    inactiveList.setPrototypeCellValue("fgfgfgfgfgfgfgfgfg");

    activateButton=new JButton(ShoppingList.getLocalizedString("activateNutrientButton"));
    activateButton.addActionListener(
    new ActionListener()
    {
      public void actionPerformed(ActionEvent ev)
      {
        // Several rows may be selected. Moved prompts are appended at the end, so list order
        // drifts from nutrient order, which apply does not depend on.
        Object select[]=inactiveList.getSelectedValues();
        for(int i=0;i<select.length;i++)
        {
          inactiveItems.removeElement(select[i]);
          activeItems.addElement(select[i]);
        }
        activeList.setListData(activeItems);
        inactiveList.setListData(inactiveItems);
      }
    });
    // Starts disabled and is enabled by valueChanged once the inactive list has a selection.
    activateButton.setEnabled(false);
    deactivateButton=new JButton(ShoppingList.getLocalizedString("desactivateNutrientButton"));
    deactivateButton.addActionListener(
    new ActionListener()
    {
      public void actionPerformed(ActionEvent ev)
      {
        Object select[]=activeList.getSelectedValues();
        for(int i=0;i<select.length;i++)
        {
          activeItems.removeElement(select[i]);
          inactiveItems.addElement(select[i]);
        }
        activeList.setListData(activeItems);
        inactiveList.setListData(inactiveItems);
      }
    });
    deactivateButton.setEnabled(false);

    displayNutrInRecipesBox=new JCheckBox(ShoppingList.getLocalizedString("recipeDisplayNutritionalInfoButton"));
    // The combo box items are the format identifiers from listFormats. The custom renderer turns
    // them into display names.
    formatCombo=new JComboBox(listFormats());
    // If the stored format is not among the listed names, the combo box keeps its current
    // selection, which is the first item, "SHORT_FORMAT".
    formatCombo.setSelectedItem(ShoppingList.getPreference("nutritionalInfoFormat"));
    formatCombo.setRenderer(
    new ListCellRenderer()
    {
      // One label is reused for every cell. The instance initializer makes it opaque so that the
      // background colour set below is actually painted.
      JLabel label;

      {
        label=new JLabel();
        label.setOpaque(true);
      }

      public Component getListCellRendererComponent(JList list,Object value,int index,boolean isSelected,boolean cellHasFocus)
      {
        if(isSelected)
          label.setBackground(ShoppingList.selectionColor);
        else
          label.setBackground(Color.WHITE);
        // The value is the format identifier, and the text shown is its localized name for the
        // default locale.
        label.setText(NutritionalInfoFormatter.getFormatName((String) value,ShoppingList.getDefaultLocale()));
        return label;
      }
    }
    );
    // Two visible rows. A column count of 0 leaves the width to the layout.
    descriptionArea=new JTextArea(2,0);
    descriptionArea.setEditable(false);
    descriptionArea.setWrapStyleWord(true);
    descriptionArea.setLineWrap(true);
    descriptionArea.setBackground(Color.WHITE);
    descriptionArea.setText(NutritionalInfoFormatter.getFormatDescription(ShoppingList.getPreference("nutritionalInfoFormat"),ShoppingList.getDefaultLocale()));
    // Keeps the description in step with the combo box selection. The initial text above comes
    // from the stored preference instead.
    formatCombo.addActionListener(
    new ActionListener()
    {
      public void actionPerformed(ActionEvent ev)
      {
        descriptionArea.setText(NutritionalInfoFormatter.getFormatDescription((String) formatCombo.getSelectedItem(),ShoppingList.getDefaultLocale()));
      }
    }
    );
    displayNutrInRecipesBox.setSelected(ShoppingList.getPreference("displayNutrInRecipes").equals("true"));

    displayNutrInMenusBox=new JCheckBox(ShoppingList.getLocalizedString("menuDisplayNutritionalInfoButton"));
    displayNutrInMenusBox.setSelected(ShoppingList.getPreference("displayNutrInMenus").equals("true"));

    // The group keeps the two radio buttons exclusive, and the if/else below makes sure exactly
    // one starts selected.
    ButtonGroup energyUnitGroup=new ButtonGroup();
    energyInCalRadio=new JRadioButton(ShoppingList.getLocalizedString("displayEnergyInCalPrompt"));
    energyUnitGroup.add(energyInCalRadio);
    energyInKjRadio=new JRadioButton(ShoppingList.getLocalizedString("displayEnergyInkJPrompt"));
    energyUnitGroup.add(energyInKjRadio);
    if(ShoppingList.getPreference("isDisplayEnergyInCal").equals("true"))
      energyInCalRadio.setSelected(true);
    else
      energyInKjRadio.setSelected(true);

    addComponent(new JLabel(ShoppingList.getLocalizedString("activeDataPrompt")),0,y,1,1,5,5,1,0,GridBagConstraints.HORIZONTAL);
    addComponent(new JLabel(ShoppingList.getLocalizedString("inactiveDataPrompt")),2,y++,1,1,5,5,0,0,GridBagConstraints.HORIZONTAL);

    // Both lists sit at row y with a height argument of 2, and the two buttons take rows y and y+1
    // between them. Adding 2 to y then moves past both.
    addComponent(new JScrollPane(activeList),0,y,1,2,5,5,1,0,GridBagConstraints.HORIZONTAL);

      addComponent(activateButton,1,y,1,1,5,5,1,0,GridBagConstraints.NONE);
      addComponent(deactivateButton,1,y+1,1,1,5,5,1,0,GridBagConstraints.NONE);

    addComponent(new JScrollPane(inactiveList),2,y,1,2,5,5,1,0,GridBagConstraints.HORIZONTAL);

    y+=2;

    // The inner panel keeps counting rows from the outer y. Only the relative order of rows
    // matters here, since empty grid rows take no height.
    GridBagPanel innerPanel=new GridBagPanel();
    innerPanel.setBorder(BorderFactory.createTitledBorder(ShoppingList.getLocalizedString("recipeNutritionalInfoPrompt")));
    innerPanel.addComponent(displayNutrInRecipesBox,0,y++,3,1,5,GridBagConstraints.NONE,1,0,GridBagConstraints.HORIZONTAL);
    innerPanel.addComponent(displayNutrInMenusBox,0,y++,3,1,5,GridBagConstraints.NONE,1,0,GridBagConstraints.HORIZONTAL);

    GridBagPanel formatPanel=new GridBagPanel();
    formatPanel.addComponent(new JLabel(ShoppingList.getLocalizedString("chooseNutritionFormatPrompt")),0,0,1,1,5,GridBagConstraints.NONE,0,0,GridBagConstraints.NONE);
    formatPanel.addComponentAnchored(formatCombo,1,0,1,1,5,GridBagConstraints.NONE,1,0,GridBagConstraints.NONE,GridBagConstraints.WEST);
    formatPanel.addComponentAnchored(new JLabel(ShoppingList.getLocalizedString("nutritionalInfoDescriptionPrompt")),0,1,1,1,5,GridBagConstraints.NONE,0,0,GridBagConstraints.NONE,GridBagConstraints.WEST);
    formatPanel.addComponent(new JScrollPane(descriptionArea),1,1,1,1,5,GridBagConstraints.NONE,1,0,GridBagConstraints.HORIZONTAL);
    innerPanel.addComponent(formatPanel,0,y++,3,1,0,GridBagConstraints.NONE,1,0,GridBagConstraints.HORIZONTAL);

    innerPanel.addComponentWithInsets(energyInCalRadio,0,y++,3,1,5,5,10,GridBagConstraints.NONE,1,0,GridBagConstraints.HORIZONTAL);
    innerPanel.addComponent(energyInKjRadio,0,y++,3,1,5,GridBagConstraints.NONE,1,0,GridBagConstraints.HORIZONTAL);

    addComponent(innerPanel,0,y++,3,1,5,5,1,0,GridBagConstraints.BOTH);
    // A blank label in the last row, with a nonzero weight argument, takes up the leftover
    // vertical space.
    addComponent(new JLabel(" "),0,y++,3,1,5,5,1,1,GridBagConstraints.HORIZONTAL);
  }

  /**
   * Each flag is stored as the string "true" or "false", matching how buildLayout reads them back.
   * The nutrient keys are "displayNutrient" followed by the index.
   */
  public void apply()
  {
    ShoppingList.setPreference("displayRefuseDesc",new Boolean(activeItems.contains(ShoppingList.getLocalizedString("refuseDescPrompt"))).toString());
    ShoppingList.setPreference("displayRefusePercent",new Boolean(activeItems.contains(ShoppingList.getLocalizedString("refusePercentPrompt"))).toString());
    for(int i=0;i<50;i++)
      ShoppingList.setPreference("displayNutrient"+i,new Boolean(activeItems.contains(NutritionInfo.getNutrientPrompt(ShoppingList.getResourceLocale(),i))).toString());
    if(displayNutrInRecipesBox.isSelected())
      ShoppingList.setPreference("displayNutrInRecipes","true");
    else
      ShoppingList.setPreference("displayNutrInRecipes","false");
    if(displayNutrInMenusBox.isSelected())
      ShoppingList.setPreference("displayNutrInMenus","true");
    else
      ShoppingList.setPreference("displayNutrInMenus","false");
    // Stores the identifier, not the localized display name.
    ShoppingList.setPreference("nutritionalInfoFormat",(String) formatCombo.getSelectedItem());
    if(energyInCalRadio.isSelected())
      ShoppingList.setPreference("isDisplayEnergyInCal","true");
    else
      ShoppingList.setPreference("isDisplayEnergyInCal","false");
    // Saved once, after all values have been set.
    ShoppingList.savePreferences();
  }

  /**
   * Each button is enabled only while its source list has a selection. After a move, setListData
   * installs a new model, which clears the selection, so both buttons become disabled again
   * through this method.
   */
  public void valueChanged(ListSelectionEvent ev)
  {
    deactivateButton.setEnabled(activeList.getSelectedValue()!=null);
    activateButton.setEnabled(inactiveList.getSelectedValue()!=null);
  }
}
