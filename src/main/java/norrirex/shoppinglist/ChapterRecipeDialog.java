/*
 * Modal dialog for moving entries from a copied recipe vector into the Category entries of
 * allRecipes, which a ChapterEditorPanel edits. The left list shows only the copied entries that
 * no Category in allRecipes contains, and it is recomputed when the panel reports a deletion. The
 * dialog is both the panel's MenuActionHandler and the TransferSupport behind one
 * CalendarTransferHandler, which is shared by the list, its scroll pane and the panel. OK ends
 * editing, disposes the dialog and shows a notice if the left list is not empty.
 */
package norrirex.shoppinglist;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.AbstractListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ChapterRecipeDialog extends JDialog implements MenuActionHandler, TransferSupport{
  /**
   * Created in buildUi; onDelete calls its refresh again to rebuild the left list.
   */
  RefreshableListModel listModel;
  /**
   * Shallow clone of the caller's vector; the left list is always derived from it, and the shown
   * code never changes it.
   */
  Vector chapterRecipes;
  /**
   * Not copied; refresh synchronizes on this same object while it walks it.
   */
  Vector allRecipes;
  DraggableList recipeList;
  ChapterEditorPanel chapterRecipePanel;
  JButton moveRightButton;
  JButton moveLeftButton;
  JButton okButton;
  /**
   * This dialog is passed as its TransferSupport; the same handler goes on the list, the scroll
   * pane and the panel's filter.
   */
  protected CalendarTransferHandler transferHandler = new CalendarTransferHandler(this, 0);

  // List model whose contents can be recomputed on demand
  abstract class RefreshableListModel extends AbstractListModel{
    public abstract void refresh();
  }

  /**
   * The dialog is modal, so the final show blocks until the dialog is disposed, and the
   * constructor returns only after the user has closed it.
   */
  ChapterRecipeDialog(JFrame parent, Vector chapterRecipes, Vector recipes){
    super(parent,ShoppingList.getLocalizedString("chapterEditorTitle"),true);
    this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
    this.chapterRecipes=(Vector)chapterRecipes.clone();
    this.allRecipes=recipes;
    buildUi();
    // The size must be set before centering, because the location is computed from getSize; for
    // example, a screen center of (800,450) puts the 600x400 dialog at (500,250).
    this.setSize(600,400);
    Point screenCenter=ShoppingList.getScreenCenter();
    setLocation(screenCenter.x-getSize().width/2,screenCenter.y-getSize().height/2);
    show();
  }

  private void buildUi(){
    getContentPane().setBackground(Color.WHITE);
    GridBagPanel content=new GridBagPanel();
    content.setOpaque(true);
    content.setBackground(Color.WHITE);
    chapterRecipePanel=new ChapterEditorPanel(allRecipes,false,false,false);
    chapterRecipePanel.addListener(this);
    chapterRecipePanel.addFilter(transferHandler);
    recipeList=new DraggableList(true,true);
    recipeList.setTransferHandler(transferHandler);
    // The instance initializer calls refresh, so remaining exists before setModel asks for
    // getSize.
    listModel=new RefreshableListModel(){
      Vector remaining;
      {
        refresh();
      }

      // Starts from a fresh clone of chapterRecipes and removes every element that any Category of
      // allRecipes holds. For example, copied [A,B,C] with one Category holding B gives [A,C].
      public void refresh(){
        remaining=(Vector)chapterRecipes.clone();
        synchronized(allRecipes){
          for (Enumeration e=allRecipes.elements();e.hasMoreElements();){
            Category recipe=(Category)e.nextElement();
            remaining.removeAll(recipe);
          }
        }
        fireContentsChanged(this,0,remaining.size());
      }

      public Object getElementAt(int i){
        return remaining.elementAt(i);
      }


      public int getSize(){
        return remaining.size();
      }
    };
    recipeList.setModel(listModel);
    JScrollPane listScroll=new JScrollPane(recipeList);
    listScroll.setTransferHandler(transferHandler);
    content.addComponent(listScroll,0,0,1,2,5,5,1,1,GridBagConstraints.BOTH);
    moveRightButton=new IconButton(ShoppingList.getLocalizedString("moveRightButton"),false);
    moveRightButton.setEnabled(false);
    moveRightButton.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e){
        moveRight();
      }
    });
    // Move-right is enabled only while the chapter panel also has a chapter selected; an empty
    // list selection always disables it.
    recipeList.addListSelectionListener(new ListSelectionListener(){
      public void valueChanged(ListSelectionEvent e){
        if (recipeList.isSelectionEmpty()){
          moveRightButton.setEnabled(false);
        } else if (chapterRecipePanel.hasChapterSelection()){
          moveRightButton.setEnabled(true);
        }
      }
    });
    moveLeftButton=new IconButton(ShoppingList.getLocalizedString("moveLeftButton"),false);
    moveLeftButton.setEnabled(false);
    moveLeftButton.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e){
        moveLeft();
      }
    });
    GridBagPanel buttonPanel=new GridBagPanel();
    buttonPanel.setOpaque(false);
    JPanel filler=new JPanel();
    filler.setOpaque(false);
    buttonPanel.addComponent(filler,0,0,1,1,5,5,0,1,GridBagConstraints.VERTICAL);
    buttonPanel.addComponent(moveRightButton,0,1,1,1,5,5,0,0,GridBagConstraints.NONE);
    buttonPanel.addComponent(moveLeftButton,0,2,1,1,5,5,0,0,GridBagConstraints.NONE);
    JPanel filler2=new JPanel();
    filler2.setOpaque(false);
    content.addComponent(filler2,1,0,1,1,5,5,0,1,GridBagConstraints.VERTICAL);
    content.addComponent(buttonPanel,1,1,1,1,5,5,0,1,GridBagConstraints.VERTICAL);
    content.addComponent(chapterRecipePanel,2,0,1,2,5,5,1,1,GridBagConstraints.BOTH);
    okButton=new JButton(ShoppingList.getLocalizedString("OKButton"));
    okButton.setOpaque(false);
    okButton.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e){
        onOk();
      }
    });
    content.addComponent(okButton,0,5,3,1,5,5,0,0,GridBagConstraints.NONE);
    this.getContentPane().add(content);
  }

  /**
   * Called through the panel listener; it re-checks the chapter selection only when the list
   * already has a selection.
   */
  public void onCreate(){
    if (!recipeList.isSelectionEmpty()) {
      moveRightButton.setEnabled(chapterRecipePanel.hasChapterSelection());
    }
  }
  /**
   * Move-left is enabled exactly when the chapter panel has recipes selected.
   */
  public void onRename(){
    moveLeftButton.setEnabled(chapterRecipePanel.hasRecipeSelection());
  }

  /**
   * Rebuilds the left list from the panel's current Categories, then clears the selection, because
   * old indices may not match the rebuilt list.
   */
  public void onDelete(){
    listModel.refresh();
    recipeList.clearSelection();
  }

  public void onLock(){}
  public void onExport(){}


  public void onShowInfo(){}

  public void onEditInfo(){}
  /**
   * Hands the selected values to the panel; the left list is not refreshed here.
   */
  public void moveRight(){
    chapterRecipePanel.insertRecipes(recipeList.getSelectedValues());
  }
  public void moveLeft(){
    chapterRecipePanel.deleteRecipes();
  }
  /**
   * Editing is stopped before dispose. The notice comes afterwards, with its HTML div capped at
   * 400 pixels wide, whenever the left list still has entries.
   */
  public void onOk(){
    chapterRecipePanel.stopEditing();
    dispose();
    if (listModel.getSize()>0){
      JOptionPane.showMessageDialog(getContentPane(),new JLabel("<HTML><DIV style=\"width:400px\">"+ShoppingList.getLocalizedString("notAllRecipesInChapterMss")));
    }
  }
  public boolean importData(JComponent dest, Object[] flavors){
    return true;
  }

  /**
   * Builds the payload from the selected indices in order: one Recipe array wrapped in a
   * one-element Object array. An element that is not a Recipe throws ClassCastException.
   */
  public Object[] createTransferable(JComponent comp){
    int[] reps=recipeList.getSelectedIndices();
    Recipe [] cats=new Recipe[reps.length];
    for (int n=0; n<reps.length; n++){
      cats[n]=(Recipe)listModel.getElementAt(reps[n]);
    }
    Object[] allFlav=new Object[1];
    allFlav[0]=cats;
    return allFlav;
  }

  public void cleanup(){
  }

  public DataFlavor[] getImportFlavors(JComponent comp){
    return new DataFlavor[] {ShoppingList.recipeFlavor};
  }

  /**
   * Offers the recipe flavor only while the current transfer source is the chapter panel's list
   * handler; any other source gets an empty array.
   */
  public DataFlavor[] getExportFlavors(JComponent comp){
    if (TransferManager.getSource()==chapterRecipePanel.getListTransferHandler()){
        return new DataFlavor[] {ShoppingList.recipeFlavor};
    } else {
        return new DataFlavor[]{};
    }
  }

  public DataFlavor[] getFlavorsAt(JComponent comp,int n){
    return new DataFlavor[] {};
  }

  public Object[] getDataAt(JComponent comp,int n){
    return new Object[] {};
  }
}
