package norrirex.shoppinglist;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;

/**
 * Modal dialog that edits either the prepared or the unprepared nutrition data of a list item. The
 * data file id is kept in the item's notes (unprepared) or language (prepared) field.
 */
public class NutritionDialog2 extends JDialog 
{
    /**
     * Read once when the class loads. If the preference is not an integer string, parseInt throws
     * and class initialisation fails.
     */
    private static int nutritionIdCounter
    	 = Integer.parseInt(ShoppingList.getPreference("maxNutritionId"));
    ListItem nutritionRecord;
    boolean unprepared;
    boolean saved;
	boolean allowEdit;
    String nutritionFile;
    NutritionEditPane nutritionTable;
    JScrollPane scrollPane;
    JToolBar toolBar;
    JButton saveButton;
    JButton discardButton;
    
    /**
     * Constructor
     * 
     * @param parent the dialog to which this nutrition dialog will be modal.
     * @param nutritionRecord  the masterlist item that this nutrition dialog describes.
     * @param unprepared true when giving unprepared data, false for prepared. 
     * @param allowEdit  true if 'unlock for editing' button is present and fields can be edited
     */
    public NutritionDialog2(JDialog parent, ListItem nutritionRecord, 
						    boolean unprepared, boolean allowEdit) {
		super(parent, true);

		this.allowEdit = allowEdit;

		// Escape disposes the dialog without saving, so showDialog returns false.
		KeyStroke escape = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
		((JComponent) getContentPane()).getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).
			put(escape, "cancelEdit");
		((JComponent) getContentPane()).getActionMap().put("cancelEdit", new AbstractAction() {
				public void actionPerformed(ActionEvent ev) {
					NutritionDialog2.this.dispose();
				}
			});
		
		this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		this.nutritionRecord = nutritionRecord;
		this.unprepared = unprepared;
	
		scrollPane = new JScrollPane();
		// Preferred and maximum width follow the visible viewport width, so the table wraps to the
		// window instead of scrolling sideways.
		nutritionTable = new NutritionEditPane(nutritionRecord.getLocale(), allowEdit) {
			public Dimension getPreferredSize() {
				return new Dimension(scrollPane.getViewport().getExtentSize().width,
									 super.getPreferredSize().height);
			}
			
			public Dimension getMaximumSize() {
				return new Dimension(scrollPane.getViewport().getExtentSize().width,
									 super.getMaximumSize().height);
			}
		};
		scrollPane.setViewportView(nutritionTable);
		scrollPane.getViewport().setBackground(Color.WHITE);
		// The table follows the viewport width, so no horizontal scrolling
		scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

	
		// Save writes the id back to this same field.
		if (unprepared) {
			nutritionFile = nutritionRecord.getNotes();
		} else { 
			nutritionFile = nutritionRecord.getLanguage();
		}
		buildUi();
	
		// The size must be set before centering, because the location is computed from getSize().
		setSize(450, 550);
		
		// Set location of the dialog to the middle of the screen
		Point c = ShoppingList.getScreenCenter();
		setLocation(c.x - getSize().width/2,
				    c.y - getSize().height/2);
    }
    
    /* 
     * Increment the nutrition id counter and store it in the preferences.
     * 
     * @return the new nutrition id
     */
    private synchronized static int nextNutritionId() {
        nutritionIdCounter++;
		ShoppingList.setPreference("maxNutritionId", String.valueOf(nutritionIdCounter));
		ShoppingList.savePreferences();
		return nutritionIdCounter;
    }
    
    static int newNutritionId() {
		return nextNutritionId();
    }
    
    /**
     * Display the nutritional information dialog.
     * 
     * @return true if the nutrition data was saved
     */
    public boolean showDialog() {
        // show() blocks because the dialog is modal. saved is only set by the save button.
        saved = false;
		show();
		return saved;
    }
    
    /*
     * Fill in the table and build the tool bar.
     */
    private void buildUi() {
		// An empty id means no data has been stored yet.
		if (!nutritionFile.equals("")) {
			nutritionTable.loadIngredient(nutritionFile);
		} else {
			nutritionTable.clear();
		}
		
		if (unprepared) {
			setTitle(nutritionRecord.getName() + " - " 
					 + ShoppingList.getLocalizedString("unpreparedTitle"));
		} else {
			setTitle(nutritionRecord.getName() + " - " 
					 + ShoppingList.getLocalizedString("preparedTitle"));
		}
	
		getContentPane().add(scrollPane, BorderLayout.CENTER);
	
		toolBar = new JToolBar();
		toolBar.setFloatable(false);
		toolBar.setBackground(ShoppingList.getMenuBarColor());
		saveButton = 
			UiUtil.createIconTooltipButton(UiUtil.loadIcon("quitSave.png"), 
										   ShoppingList.getLocalizedString("nutritionSaveButton"), 
										   ShoppingList.getLocalizedString("nutritionSaveTip"));
		saveButton.addActionListener(new ActionListener() { 
			public void actionPerformed(ActionEvent ev) { 
				// The empty check must come first, so charAt(0) is never called on "". Ids not
				// starting with 'C' get a fresh one such as "C42"; 'C' ids are overwritten in
				// place.
				if (nutritionFile.equals("") || nutritionFile.charAt(0) != 'C') {
					nutritionFile = "C" + String.valueOf(NutritionDialog2.newNutritionId());
				}
				try {
					nutritionTable.save(nutritionFile);
				
					if (unprepared) {
						nutritionRecord.setNotes(nutritionFile);
						nutritionRecord.recalculateCost();
					} else {
						nutritionRecord.setLanguage(nutritionFile);
					}
					
					// saved is set before the template store is written, so it stays true if that
					// write fails and the dialog stays open.
					saved = true;
				
					// Save the template store right after the nutrition info
					// has been filled in.
					try {
						// This assumes the item's grandparent is a Category3; any other type
						// throws ClassCastException.
						new TemplateStore((Category3)nutritionRecord.getParent().getParent(), null).save();
						
						NutritionDialog2.this.dispose();
					} catch (IOException ex) {
						JOptionPane.showMessageDialog(NutritionDialog2.this, 
													  ShoppingList.getLocalizedString("saveTemplateFailedWarning"));
					}			
				} catch(IOException e) {
					JOptionPane.showMessageDialog(NutritionDialog2.this, 
												  ShoppingList.getLocalizedString("saveNutritionFileFailedWarning"));
				}
			}
		});
	    
		discardButton = 
			UiUtil.createIconTooltipButton(UiUtil.loadIcon("quitCancel.png"),
										   ShoppingList.getLocalizedString("nutritionDiscardButton"), 
										   ShoppingList.getLocalizedString("nutritionDiscardTip"));
		discardButton.addActionListener(new WindowCloser(this));

		toolBar.add(saveButton); 
		toolBar.add(discardButton);
		getContentPane().add(toolBar, BorderLayout.NORTH); 
    }
}
