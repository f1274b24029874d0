/*
 * Menu whose items drive a ListEditorPanel: toggling short and long list modes, editing the
 * document's notes in a dialog, clearing after confirmation, and entering template editing. The
 * clear and template items are built from Action objects exposed through getters, so other
 * controls can share them. Each editing command first calls stopEditing on the controller before
 * it reads or changes the document.
 */
package norrirex.shoppinglist;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 *  Allows an user to make various adjustments to the list
 *
 */

@SuppressWarnings("serial")
public class ShoppingListMenu extends JMenu{

    /**
     * Set in the constructor before buildMenu runs, and every command acts through it.
     */
    private ListEditorPanel controller;
    
    private JMenuItem templateItem;
    private JMenuItem longListItem;
    private JMenuItem commentItem;
    private JMenuItem clearItem;

    private Action editTemplateAction;
    private Action clearAllAction;
    
    public ShoppingListMenu(String t, ListEditorPanel c){
        super(t);
        controller = c;
        buildMenu();
    }
    private void buildMenu(){
        
        longListItem = new JMenuItem(ShoppingList.getLocalizedString("longListItem"));
        // Toggles from the controller's current mode, not from the item's label.
        longListItem.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent e){
            if(controller.isExtendedMode()) showShortList();
            else showLongList();
        }});
        
        add(longListItem);
        
        addSeparator();
                
        commentItem = new JMenuItem(ShoppingList.getLocalizedString("editCommentItem"));
        commentItem.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent e){
            editComment();
        }});
        add(commentItem);
        
        clearAllAction = new ClearAllAction(this);
     
        clearItem = new JMenuItem(clearAllAction);
        // The icon is removed from the menu item only; the action keeps its own.
        clearItem.setIcon(null);
        
        add(clearItem);
        
        addSeparator();

        editTemplateAction = new EditTemplateAction(this);
        
        templateItem = new JMenuItem(editTemplateAction);
        templateItem.setIcon(null);
        
        add(templateItem);
    }
    /**
     * Shows the long-list label when long_ is true and the short-list label otherwise.
     */
    protected void updateLongListLabel(boolean long_){
        if(long_){
            longListItem.setText(ShoppingList.getLocalizedString("longListItem"));
        } else {
            longListItem.setText(ShoppingList.getLocalizedString("shortListItem"));
        }
    }
    public void showShortList(){
        controller.setExtendedMode(false);
    }
    public void showLongList(){
        controller.setExtendedMode(true);
    }
    /**
     * Edits the notes in a wrapping 400x100 text area. Only OK stores the text and marks the
     * controller modified; Cancel or closing the dialog leaves the notes unchanged.
     */
    public void editComment(){
        
        controller.stopEditing();
        
        Category3 doc = controller.getDocument();
        
        JTextArea editor = new JTextArea(doc.getNotes());
        editor.setLineWrap(true);
        editor.setWrapStyleWord(true);
        
        JScrollPane scrollPane = new JScrollPane(editor);
        scrollPane.setMinimumSize(new Dimension(400,100));
        scrollPane.setPreferredSize(new Dimension(400,100));
        
        int value = JOptionPane.showConfirmDialog(null, scrollPane, ShoppingList.getLocalizedString("commentTitle"), JOptionPane.OK_CANCEL_OPTION);
        
        if(value == JOptionPane.OK_OPTION){
            
            doc.setNotes(editor.getText());
            
            controller.setModified(true);
        }
    }
    public void editTemplate(){

        controller.stopEditing();

        controller.enterExtendedMode();
    }
    public Action getEditTemplateAction(){
        return editTemplateAction;
    }
    public void clearAll(){
        
        controller.stopEditing();
        
        // With no option type this dialog offers Yes, No and Cancel. YES_OPTION and OK_OPTION are
        // both 0, so Yes triggers the refresh.
        int value = JOptionPane.showConfirmDialog(controller,
                ShoppingList.getLocalizedString("confirmClearShoppingListQuestion"));
        
        if(value == JOptionPane.OK_OPTION){
            controller.refresh();
        }
    }
    public Action getClearAllAction(){
        return clearAllAction;
    }

}
