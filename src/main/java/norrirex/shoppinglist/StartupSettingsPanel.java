/*
 * Builds a settings panel for startup and display preferences: buildLayout loads every control's
 * initial state from ShoppingList preferences, and apply writes the edited values back and ends by
 * saving them. Fields shared by the two methods carry state between them: initialFontSize
 * remembers the font choice at build time so apply can tell whether it changed, and tabIndexes
 * maps combo positions to stored tab ordinals. The two browse buttons open file choosers that only
 * fill text fields; no preference is set until apply runs. In apply, image size limits below 250
 * are raised, and default list paths not ending in .snc are not stored.
 */
package norrirex.shoppinglist;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;

public class StartupSettingsPanel extends SettingsPanel {
  private JTextField slFileField;
  private JTextField dataFolderField;
  private JTextField  maxWidthField, maxHeightField;
  private JButton browseButton;
  private JCheckBox displayTipCheckBox;
  private JCheckBox showCalendarCheckBox;
  private JRadioButton normalFontButton, largeFontButton, veryLargeFontButton;
  private JComboBox startTabCombo, cookbookCombo;
  /**
   * Font choice read from the preference at build time; apply compares it with fontSize to decide
   * whether to show the restart notice.
   */
  private int initialFontSize=0;
  private int fontSize=0;
  /**
   * Stored tab ordinal for each startTabCombo position, parallel to the titles array; the combo
   * index itself is never stored, only tabIndexes[index].
   */
  private int[] tabIndexes;

  public StartupSettingsPanel() {
    buildLayout();
  }

  private void buildLayout() {
    int y=0;

    JLabel filler;

    normalFontButton = new JRadioButton(ShoppingList.getLocalizedString("normalFontButton"));
    Font f = normalFontButton.getFont();
    // Each button shows its label at the size it stands for, 12, 14 and 16 points; deriveFont with
    // a float changes only the size, so all three keep the same face and style.
    f = f.deriveFont(12f);
    normalFontButton.setFont(f);
    largeFontButton = new JRadioButton(ShoppingList.getLocalizedString("largeFontButton"));
    f = f.deriveFont(14f);
    largeFontButton.setFont(f);
    veryLargeFontButton = new JRadioButton(ShoppingList.getLocalizedString("veryLargeFontButton"));
    f = f.deriveFont(16f);
    veryLargeFontButton.setFont(f);
    // The preference must hold an integer or parseInt throws here. Stored 0 selects normal, 2
    // selects large, and any other number selects very large, matching the 0, 2 and 4 that apply
    // writes; for example a stored 4 falls to the last branch.
    initialFontSize = Integer.parseInt(ShoppingList.getPreference("baseFontSize"));
    if (initialFontSize == 0) {
        normalFontButton.setSelected(true);
    } else if (initialFontSize == 2) {
        largeFontButton.setSelected(true);
    } else {
        veryLargeFontButton.setSelected(true);
    }
    // Grouping makes the three buttons mutually exclusive, and the branches above select one of
    // them, so apply always finds exactly one selected.
    ButtonGroup fontSizeButtonGroup = new ButtonGroup();
    fontSizeButtonGroup.add(normalFontButton);
    fontSizeButtonGroup.add(largeFontButton);
    fontSizeButtonGroup.add(veryLargeFontButton);
    GridBagPanel fontPanel = new GridBagPanel();
    fontPanel.setBorder(BorderFactory.createTitledBorder(ShoppingList.getLocalizedString("chooseFontSizePrompt")));
    fontPanel.addComponent(normalFontButton, 0,0,1,1, 5,
                             0, 1.0, 0.0,
                             GridBagConstraints.HORIZONTAL);
    fontPanel.addComponent(largeFontButton, 1,0,1,1, 5,
                             0, 1.0, 0.0,
                             GridBagConstraints.HORIZONTAL);
    fontPanel.addComponent(veryLargeFontButton, 2,0,1,1, 5,
                             0, 1.0, 0.0,
                             GridBagConstraints.HORIZONTAL);
    addComponent(fontPanel,0,y++,2,1,5,5,1.0,0.0, GridBagConstraints.BOTH);

    startTabCombo = new JComboBox(MainTabbedPane.getTabTitles());
    tabIndexes = MainTabbedPane.getTabOrdinals();
    // Finds the combo position whose ordinal equals the stored start tab; if none matches, the
    // combo keeps its default first selection. For example, ordinals {0,3,1} and a stored 3 select
    // position 1.
    int startTabIndex = Integer.parseInt(ShoppingList.getPreference("startTabIndex"));
    for (int i=0; i < tabIndexes.length; i++) {
      if (startTabIndex == tabIndexes[i])
        startTabCombo.setSelectedIndex(i);
    }
    Vector cookbooksAlByteArray = CookbookMenu.listCookbooks();
    // Inserted at position 0 so it is the first entry; apply stores this empty string when the
    // default is chosen.
    cookbooksAlByteArray.add(0,"");
    cookbookCombo = new JComboBox(cookbooksAlByteArray);

    // The empty entry stands for the default cookbook
    cookbookCombo.setRenderer(new ListCellRenderer() {
      // One label is reused for every cell; it is made opaque so the background set on each call
      // is actually painted.
      JLabel l;
      {
        l = new JLabel();
        l.setOpaque(true);
      }

      public Component getListCellRendererComponent(JList list, Object value, int index,
                                                    boolean isSelected, boolean cellHasFocus) {

        if ((value == null) || value.equals("")) {
          l.setText(ShoppingList.getLocalizedString("defaultCookbookItem"));
        } else {
          // Named cookbooks show their resolved alias name; if resolving throws an IOException the
          // raw stored name is shown instead, so the list still renders.
          try {
            l.setText(Cookbook.resolveAliasName((String)value));
          } catch (IOException io) {
            l.setText((String)value);
          }
        }
        if(isSelected)
          l.setBackground(ShoppingList.selectionColor);
        else
          l.setBackground(Color.WHITE);

        return l;
      }
    } );
    // Selects the stored cookbook by its raw name; a name not in the list leaves the empty default
    // entry selected, because a non-editable combo ignores items it does not contain.
    cookbookCombo.setSelectedItem(ShoppingList.getPreference("cookbookAtStart"));
    

    slFileField = new JTextField(ShoppingList.getPreference("defaultSLFile"));
    browseButton = new JButton(ShoppingList.getLocalizedString("browseButton"));
    browseButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {

        // Starts the chooser at the current list file, or at the data folder when the field is
        // empty. dataFolderField is created later in buildLayout, but it is set before any click
        // can reach this listener.
        String filename = slFileField.getText();
        if(filename.equals("")) filename = dataFolderField.getText();
        
        JFileChooser fci  = new JFileChooser(filename) {
          // Lists only directories and files whose names end in .snc (case-sensitive), while
          // FILES_ONLY below lets only a file be chosen.
          public boolean accept(File f) {
            if (f.getName().endsWith(".snc") || f.isDirectory()) {
              return true;
            } else return false;
          }
        };
        if (System.getProperty("mrj.version") != null) { // Is it a MacOS computer?
          fci.putClientProperty("JFileChooser.packageIsTraversable", "never");
          fci.putClientProperty("JFileChooser.appBundleIsTraversable", "never");
        } 
        fci.setFileSelectionMode(JFileChooser.FILES_ONLY);

        // The chosen path only fills the text field; apply checks and stores it. Cancelling leaves
        // the field unchanged.
        int returnVal = fci.showDialog(StartupSettingsPanel.this, ShoppingList.getLocalizedString("selectButton"));
        if (returnVal == JFileChooser.APPROVE_OPTION) {
          slFileField.setText(fci.getSelectedFile().toString());
        }
      }
    });

    displayTipCheckBox = new JCheckBox(ShoppingList.getLocalizedString("displayTipAtStartCheckBox"));
    displayTipCheckBox.setSelected(ShoppingList.getPreference("displayTipAtStart").equals("true"));
    showCalendarCheckBox = new JCheckBox(ShoppingList.getLocalizedString("showCalendarAtStartCheckBox"));
    showCalendarCheckBox.setSelected(ShoppingList.getPreference("displayCalendarAtStart").equals("true"));

    GridBagPanel p = new GridBagPanel();
    p.setBorder(BorderFactory.createTitledBorder(ShoppingList.getLocalizedString("startPreferencesPrompt")));
    p.addComponent(new JLabel(ShoppingList.getLocalizedString("startTabPrompt")),
                   0,0,1,1, 5,
                   0, 0.0, 0.0,
                   GridBagConstraints.HORIZONTAL);
    p.addComponentAnchored(startTabCombo, 1,0,2,1, 5,
                           0, 1.0, 0.0,
                           GridBagConstraints.NONE, GridBagConstraints.WEST);
    p.addComponent(new JLabel(ShoppingList.getLocalizedString("startCookbookPrompt")),
                   0,1,1,1, 5,
                   0, 0.0, 0.0,
                   GridBagConstraints.HORIZONTAL);
    p.addComponentAnchored(cookbookCombo, 1,1,2,1, 5,
                           0, 1.0, 0.0,
                           GridBagConstraints.NONE, GridBagConstraints.WEST);
    p.addComponent(new JLabel(ShoppingList.getLocalizedString("chooseDefaultSLPrompt")),
                   0,2,1,1, 5,
                   0, 0.0, 0.0,
                   GridBagConstraints.HORIZONTAL);
    p.addComponentAnchored(slFileField, 1,2,1,1, 5,
                           0, 1.0, 0.0,
                           GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST);
    p.addComponentAnchored(browseButton, 2,2,1,1, 5,
                           0, 0.0, 0.0,
                           GridBagConstraints.NONE, GridBagConstraints.WEST);
    p.addComponentAnchored(displayTipCheckBox, 0,3,3,1, 5,
                           0, 1.0, 0.0,
                           GridBagConstraints.NONE, GridBagConstraints.WEST);
    p.addComponentAnchored(showCalendarCheckBox, 0,4,3,1, 5,
                           0, 1.0, 0.0,
                           GridBagConstraints.NONE, GridBagConstraints.WEST);
    addComponent(p,0,y++,2,1,5,5,1.0,0.0,GridBagConstraints.BOTH);

    dataFolderField = new JTextField(ShoppingList.getPreference("defaultDataFolder"));
    // Reuses the browseButton field for the folder button; the first button keeps its own
    // listener, and from here on the field refers only to this one.
    browseButton = new JButton(ShoppingList.getLocalizedString("browseButton"));
    browseButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        // Opens at the folder currently typed in the field; with DIRECTORIES_ONLY the chooser
        // returns a folder, not a file.
        JFileChooser fci  = new JFileChooser(dataFolderField.getText());

        if (System.getProperty("mrj.version") != null) { // Is it a MacOS computer?
          fci.putClientProperty("JFileChooser.packageIsTraversable", "never");
          fci.putClientProperty("JFileChooser.appBundleIsTraversable", "never");
        } 

        fci.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

        int returnVal = fci.showDialog(StartupSettingsPanel.this, ShoppingList.getLocalizedString("selectButton"));
        if (returnVal == JFileChooser.APPROVE_OPTION) {
          dataFolderField.setText(fci.getSelectedFile().toString());
        }
      }
    });
    p = new GridBagPanel();
    p.setBorder(BorderFactory.createTitledBorder(ShoppingList.getLocalizedString("chooseDefaultDirectoryPrompt")));
    p.addComponent(new JLabel(ShoppingList.getLocalizedString("pathPrompt")),
                   0,0,1,1, 5,
                   0, 0.0, 0.0,
                   GridBagConstraints.HORIZONTAL);
    p.addComponent(dataFolderField, 1,0,1,1, 5,
                   0, 1.0, 0.0,
                   GridBagConstraints.HORIZONTAL);
    p.addComponent(browseButton, 2,0,1,1, 5,
                   0, 0.0, 0.0,
                   GridBagConstraints.HORIZONTAL);
    addComponent(p,0,y++,2,1,5,5,1.0,0.0,GridBagConstraints.BOTH);


    
    maxWidthField = new LimitedTextField2(ShoppingList.getPreference("maximumImageWidth"), 60);
    maxWidthField.setInputVerifier(new NumberVerifier(true));
    maxHeightField = new LimitedTextField2(ShoppingList.getPreference("maximumImageHeight"), 60);
    maxHeightField.setInputVerifier(new NumberVerifier(true));

    p = new GridBagPanel();
    p.setBorder(BorderFactory.createTitledBorder(ShoppingList.getLocalizedString("imageSettingsPrompt")));
    // The label shows the minimum of 250 that apply enforces, built as the prompt, '(', the
    // minimum prompt, 250 and ') :'.
    p.addComponent(new JLabel(new StringBuffer().append(ShoppingList.getLocalizedString("maximumImageWidthPrompt")).
                              append("(").append(ShoppingList.getLocalizedString("minValuePrompt")).
                              append(String.valueOf(250)).append(") :").toString()),
                              0,0,1,1, 5,0, 0.0, 0.0,
                              GridBagConstraints.HORIZONTAL);

    p.addComponentAnchored(maxWidthField, 1,0,2,1, 5,
                           0, 1.0, 0.0,
                           GridBagConstraints.NONE, GridBagConstraints.WEST);

    p.addComponent(new JLabel(new StringBuffer().append(ShoppingList.getLocalizedString("maximumImageHeightPrompt")).
                              append("(").append(ShoppingList.getLocalizedString("minValuePrompt")).
                              append(String.valueOf(250)).append(") :").toString()),
                              0,1,1,1, 5,
                              0, 0.0, 0.0,
                              GridBagConstraints.HORIZONTAL);

    p.addComponentAnchored(maxHeightField, 1,1,2,1, 5,
                           0, 1.0, 0.0,
                           GridBagConstraints.NONE, GridBagConstraints.WEST);

    addComponent(p,0,y++,2,1,5,5,1.0,0.0,GridBagConstraints.BOTH);




    filler = new JLabel(" ");
    addComponent(filler,0,y++,2,1,5,5,1.0,1.0,GridBagConstraints.HORIZONTAL);
  }

  /**
   * Copies every control into preferences, then saves them all once at the end, so each
   * setPreference call must come before savePreferences. A value rejected by the checks below
   * keeps its previous stored value.
   */
  public void apply() {
    // The empty default entry is stored as an empty string, which buildLayout and the renderer
    // read back as the default cookbook.
    ShoppingList.setPreference("cookbookAtStart", (String)cookbookCombo.getSelectedItem());
    String filename = slFileField.getText();
    // A default list path is stored only when it is blank or ends in .snc. For example, 'week.txt'
    // and 'WEEK.SNC' are ignored and the old preference stays, while an empty field clears it.
    if(filename.equals("") || filename.endsWith(".snc"))
      ShoppingList.setPreference("defaultSLFile", slFileField.getText());
    // Translates the combo position back to its tab ordinal; with ordinals {0,3,1}, position 1
    // stores '3'.
    ShoppingList.setPreference("startTabIndex", String.valueOf(tabIndexes[startTabCombo.getSelectedIndex()]));
    if (normalFontButton.isSelected()) {
        ShoppingList.setPreference("baseFontSize", "0");
        fontSize = 0;
    } else if (largeFontButton.isSelected()) {
        ShoppingList.setPreference("baseFontSize", "2");
        fontSize = 2;
    } else {
        ShoppingList.setPreference("baseFontSize", "4");
        fontSize = 4;
    }
    // initialFontSize is not updated here, so each apply compares against the build-time value.
    // For example, a stored 2 changed to very large gives 4 and shows the restart notice.
    if (initialFontSize != fontSize) {
        String message = ShoppingList.getLocalizedString("restartSoftwareForFontChangeMss");
        UiUtil.showHtmlMessage(this,message);
    }
    // Booleans are stored as the strings true and false, matching the equals("true") checks in
    // buildLayout.
    if (displayTipCheckBox.isSelected())
      ShoppingList.setPreference("displayTipAtStart", "true");
    else
      ShoppingList.setPreference("displayTipAtStart", "false");
    if (showCalendarCheckBox.isSelected())
      ShoppingList.setPreference("displayCalendarAtStart", "true");
    else
      ShoppingList.setPreference("displayCalendarAtStart", "false");
    // The folder path is stored exactly as typed, with no check that it exists.
    ShoppingList.setPreference("defaultDataFolder", dataFolderField.getText());
    // Image limits below 250 are raised to 250; non-numeric input is ignored
    try{
      String mv = maxWidthField.getText();
      int mvalue = Integer.parseInt(mv);
      // Worked values: '120' and '-5' store '250', '800' stores '800', '0800' is stored as typed,
      // and 'abc' or ' 800' throw and leave the old preference.
      if(mvalue < 250) mv = String.valueOf(250);
      ShoppingList.setPreference("maximumImageWidth", mv);
    }catch(NumberFormatException nfe){}

    try{
      String mv = maxHeightField.getText();
      int mvalue = Integer.parseInt(mv);
      if(mvalue < 250) mv = String.valueOf(250);
      ShoppingList.setPreference("maximumImageHeight", mv);
    }catch(NumberFormatException nfe){}
    // Persists everything set above in a single call.
    ShoppingList.savePreferences();
    
  }

  
}
