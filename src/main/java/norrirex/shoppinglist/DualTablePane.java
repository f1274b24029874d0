/*
 * Shows two single-column tables side by side in a split pane, where a left selection is pushed
 * into the right model through addRow, so the right table shows content tied to the chosen left
 * row. A collapsed and an expanded mode swap each table's row height, selection mode,
 * renderer/editor pair and popup menu, and show or hide the right column header. The selected
 * values are captured before each swap and reselected by value afterwards. Running edits are
 * committed before mode changes, left selection changes and arrow moves, and registered
 * Refreshable5 listeners are refreshed on each selection event of their side.
 */
package norrirex.shoppinglist;

import java.awt.Color;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

public class DualTablePane extends JSplitPane
{
JTable leftTable;
JTable rightTable;
/**
 * Current mode, kept in step by setExpanded with the installed renderers, row heights, popup and
 * header.
 */
boolean expanded = false;

/**
 * Each DualCellEditor serves as both renderer and editor of its table in one mode; setExpanded
 * installs the pair for the active mode.
 */
DualCellEditor leftRenderer;
DualCellEditor leftExpandedRenderer;

DualCellEditor rightRenderer;
DualCellEditor rightExpandedRenderer;

JComponent columnHeader;
ListTreeView leftModel;
ListTreeView rightModel;

ComponentBinder popupHandler = null;
JPopupMenu collapsedPopupMenu = null;
JPopupMenu expandedPopupMenu = null;

/**
 * Refreshed in registration order on each selection change of their table; a listener added twice
 * is called twice.
 */
Vector leftListeners = new Vector();
Vector rightListeners = new Vector();


JScrollPane rightScroll;
JScrollPane leftScroll;
/**
 * Row heights per mode, applied by setExpanded.
 */
int leftExpandedRowHeight;
int rightExpandedRowHeight;
int leftRowHeight;
int rightRowHeight;

 public DualTablePane (
                       ListTreeView leftModel,
                       DualCellEditor leftRenderer,
                       DualCellEditor leftExpandedRenderer, 
					   int leftRowHeight,
					   int leftExpandedRowHeight,
                       ListTreeView rightModel, 
                       DualCellEditor rightRenderer, 
                       DualCellEditor rightExpandedRenderer, 
                       int rightRowHeight,
                       int rightExpandedRowHeight,
                       JComponent columnHeader
					   )
{
this.leftRenderer = leftRenderer;
this.leftExpandedRenderer = leftExpandedRenderer;

this.rightRenderer = rightRenderer;
this.rightExpandedRenderer = rightExpandedRenderer;

this.leftModel = leftModel;
this.rightModel = rightModel;

this.columnHeader = columnHeader;
this.leftRowHeight = leftRowHeight;
this.leftExpandedRowHeight = leftExpandedRowHeight;
this.rightRowHeight = rightRowHeight;
this.rightExpandedRowHeight = rightExpandedRowHeight;

// tweak SplitPane
this.setDividerSize(1);

// Without a table header the tables show no column titles; the right table gets columnHeader
// instead, and only in expanded mode.
leftTable = new JTable(leftModel);
leftTable.setRowHeight(leftRowHeight);
leftTable.setRowMargin(0);
leftTable.setTableHeader(null);

// A left model change commits a pending right edit and drops both selections, since row indices
// may no longer point at the same values.
leftModel.addTableModelListener(new TableModelListener()
                                {
                                    public void tableChanged(TableModelEvent e) {
                                        commitRightEdit();                                    
                                        rightTable.clearSelection();
                                        leftTable.clearSelection();
                                    }
                                });

rightTable = new JTable(rightModel);
rightTable.setRowHeight(rightRowHeight);
rightTable.setRowMargin(0);
rightTable.setTableHeader(null);

rightModel.addTableModelListener(new TableModelListener()
                                 {
                                     public void tableChanged(TableModelEvent e) {
                                         rightTable.clearSelection();
                                     }
                                 });



// The right model is updated before listeners are notified, so they see the right content for the
// new left selection.
leftTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
                                                       {
                                                           public void valueChanged(ListSelectionEvent e) {
     													        onLeftSelectionChanged();                  
                                                            notifyLeft(DualTablePane.this);                      
                                                           }
                                                       });
                                                       
rightTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
                                                       {
                                                           public void valueChanged(ListSelectionEvent e) {                                                    
                                                            notifyRight(DualTablePane.this);                      
                                                           }
                                                       });        
leftScroll = new JScrollPane(leftTable);
leftScroll.getViewport().setBackground(Color.WHITE);

// The viewport's visible width goes to both left editors, so the mode not on screen also knows the
// current width.
leftScroll.addComponentListener (new ComponentAdapter ()
{
    public void componentResized (ComponentEvent e)
    {
         int width = leftScroll.getViewport().getExtentSize().width;
         leftRenderer.setPrecision(width);
         leftExpandedRenderer.setPrecision(width);
     }
});

setLeftComponent(leftScroll);

rightScroll = new JScrollPane(rightTable);
rightScroll.getViewport().setBackground(Color.WHITE);

rightScroll.addComponentListener (new ComponentAdapter ()
{
    public void componentResized (ComponentEvent e)
    {
        int width = rightScroll.getViewport().getExtentSize().width;
         rightRenderer.setPrecision(width);
         rightExpandedRenderer.setPrecision(width);
             ((WidthListener)columnHeader).setWidth(width);
     }
});

setRightComponent(rightScroll);

setDividerLocation(200);

// Starts collapsed; because popupHandler is still null, this builds the ComponentBinder with
// whatever collapsedPopupMenu holds here, null until setCollapsedPopupMenu is called.
setExpanded(false);

// When a left edit ends, the edited value is looked up in the model and its row reselected, so the
// selection follows the value rather than an index.
leftRenderer.addCellEditorListener (new CellEditorListener()
{
    private DualTablePane  pane;
    {
        pane = DualTablePane.this;
    }
    public void editingCanceled(ChangeEvent e)
    {
        int row = pane.leftModel.indexOf(((DualCellEditor)e.getSource()).getCellEditorValue());
        pane.leftTable.setRowSelectionInterval(row, row);        
    }

    public void editingStopped(ChangeEvent e)
    {
        int row = pane.leftModel.indexOf(((DualCellEditor)e.getSource()).getCellEditorValue());
        pane.leftTable.setRowSelectionInterval(row, row);        
    }
});

leftExpandedRenderer.addCellEditorListener (new CellEditorListener()
{
	 private DualTablePane pane;  {  pane = DualTablePane.this;  }
    
    public void editingCanceled(ChangeEvent e)
    {
        int row = pane.leftModel.indexOf(((DualCellEditor)e.getSource()).getCellEditorValue());
        pane.leftTable.setRowSelectionInterval(row, row);        
    }

    public void editingStopped(ChangeEvent e)
    {
        int row = pane.leftModel.indexOf(((DualCellEditor)e.getSource()).getCellEditorValue());
        pane.leftTable.setRowSelectionInterval(row, row);
    }
});

// The right listeners reselect the same way; on stop they skip reselection when indexOf returns
// -1.
rightRenderer.addCellEditorListener (new CellEditorListener()
{
    
	 private DualTablePane pane;  {  pane = DualTablePane.this;  }
    
    public void editingCanceled(ChangeEvent e)
    {
        int row = pane.rightModel.indexOf(((DualCellEditor)e.getSource()).getCellEditorValue());
        pane.rightTable.setRowSelectionInterval(row, row);        
    }

    public void editingStopped(ChangeEvent e)
    {
        int row = pane.rightModel.indexOf(((DualCellEditor)e.getSource()).getCellEditorValue());
        if (row != -1) pane.rightTable.setRowSelectionInterval(row, row);
    }
});

rightExpandedRenderer.addCellEditorListener (new CellEditorListener()
{
     private DualTablePane pane;  {  pane = DualTablePane.this; }
    
    public void editingCanceled(ChangeEvent e)
    {
        int row = pane.rightModel.indexOf(((DualCellEditor)e.getSource()).getCellEditorValue());
        pane.rightTable.setRowSelectionInterval(row, row);        
    }

    public void editingStopped(ChangeEvent e)
    {
        int row = pane.rightModel.indexOf(((DualCellEditor)e.getSource()).getCellEditorValue());
        if (row != -1) pane.rightTable.setRowSelectionInterval(row, row);
    }
});

// Navigation is wired to all four editors, because each mode edits through its own editor object.
addArrowNavigation(leftRenderer, leftTable);
addArrowNavigation(leftExpandedRenderer, leftTable);
addArrowNavigation(rightRenderer, rightTable);
addArrowNavigation(rightExpandedRenderer, rightTable);
}

// moves editing to the previous or next row when the editor asks for it
private void addArrowNavigation(DualCellEditor cellEditor, JTable navTable) {
	 // Editors without an EditablePanel get no arrow navigation.
	 EditablePanel editor = cellEditor.getEditor();
	 if (editor != null) {
		 editor.getDetails().addListener(new IndexListener()
		 {
		     // Moves editing up one row: editing row 3 commits, then selects and edits row 2, and
		     // passes position to setEditorPrecision so the new editor starts at the same place.
		     // Row 0, or no edit running, does nothing.
		     public void onIndexSelected(int position)
		     {
		         int editingRow = navTable.getEditingRow();
		         if (editingRow != -1 && editingRow > 0) {
		             commitEdits();
		             navTable.setRowSelectionInterval(editingRow - 1, editingRow - 1);
		             navTable.editCellAt(editingRow - 1, 0);
		             cellEditor.setEditorPrecision(position);
		         }
		     }

		     // Moves editing down one row; with 5 rows, editing row 4 does nothing because 4 < 4
		     // fails.
		     public void onIndexDeselected(int position)
		     {
		         int editingRow = navTable.getEditingRow();
		         if (editingRow != -1 && editingRow < navTable.getRowCount() - 1) {
		             commitEdits();
		             navTable.setRowSelectionInterval(editingRow + 1, editingRow + 1);
		             navTable.editCellAt(editingRow + 1, 0);
		             cellEditor.setEditorPrecision(position);
		         }
		     }
		 });
	   }
}

public void addLeftListener(Refreshable5 r)
{
leftListeners.add(r);
}

public void addRightListener(Refreshable5 r)
{
rightListeners.add(r);
}

private void fireLeft()
{
for (Enumeration e = leftListeners.elements(); e.hasMoreElements(); )
   {
   ((Refreshable5)e.nextElement()).refresh();
   }
}

private void fireRight()
{
for (Enumeration e = rightListeners.elements(); e.hasMoreElements(); )
   {
   ((Refreshable5)e.nextElement()).refresh();
   }
}

public void expand()
{
setExpanded(true);
}

public void collapse()
{
setExpanded(false);
}

/**
 * Values are read before commitEdits and the swap, and restored by value afterwards, so the same
 * items stay selected even though row heights, renderers and selection modes change.
 */
private void setExpanded(boolean expand)
{
Object leftValue = getLeftSelectedValue();
Object rightValue = getRightSelectedValue();
commitEdits();
expanded = expand;
if (expand)
   {
    // Expanded mode allows one contiguous range of rows; collapsed mode below allows one row only.
    leftTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
    leftTable.setRowHeight(leftExpandedRowHeight);
    // Renderer and editor are registered for the class of column 0, so they apply to every column
    // of that class.
    leftTable.setDefaultRenderer(leftModel.getColumnClass(0), leftExpandedRenderer);
    leftTable.setDefaultEditor(leftModel.getColumnClass(0), leftExpandedRenderer);
    
    
    rightTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
    rightTable.setRowHeight(rightExpandedRowHeight);
    rightTable.setDefaultRenderer(rightModel.getColumnClass(0), rightExpandedRenderer);
    rightTable.setDefaultEditor(rightModel.getColumnClass(0), rightExpandedRenderer);
    
    installPopup(expandedPopupMenu);
    rightScroll.setColumnHeaderView(columnHeader);
    
   }
else
   {
    leftTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    leftTable.setRowHeight(leftRowHeight);
    leftTable.setDefaultRenderer(leftModel.getColumnClass(0), leftRenderer);
    leftTable.setDefaultEditor(leftModel.getColumnClass(0), leftRenderer);
   
   rightTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    rightTable.setRowHeight(rightRowHeight);
    rightTable.setDefaultRenderer(rightModel.getColumnClass(0), rightRenderer);
    rightTable.setDefaultEditor(rightModel.getColumnClass(0), rightRenderer);
  
    installPopup(collapsedPopupMenu);    
    rightScroll.setColumnHeaderView(null);
   }

// Restoring the selection also fires the left selection listener, which reloads the right model.
selectValues(leftValue, rightValue);   
}

/**
 * The left value is selected first because selecting it fires onLeftSelectionChanged, which
 * reloads the right model and clears its selection; only then can the right value be found. If the
 * left value is null or absent, the left selection is cleared and the right table is left
 * untouched. If the right value is null or absent, the right selection is cleared.
 */
public void selectValues(Object leftValue, Object rightValue)
{
if (leftValue != null)
   {
    int leftIndex = leftModel.indexOf( leftValue );
    if (leftIndex != -1)
       {
        leftTable.setRowSelectionInterval(leftIndex , leftIndex );
        
        if (rightValue != null)
           {
            int rightIndex = rightModel.indexOf( rightValue );
            if (rightIndex != -1) rightTable.setRowSelectionInterval(rightIndex , rightIndex );
            else rightTable.clearSelection();
           }
        else rightTable.clearSelection();
       }
    else leftTable.clearSelection();
    }
else leftTable.clearSelection();
}

/**
 * In either mode, stops a running right edit, which hands the editor value to the model, then
 * reselects the row that was being edited.
 */
protected void commitRightEdit()
{
if (expanded)
   {
    if (rightTable.isEditing())
       {
        int editingRow = rightTable.getEditingRow();
        rightTable.getCellEditor().stopCellEditing();
        rightTable.setRowSelectionInterval( editingRow, editingRow );
       }
   }
else
   {
    if (rightTable.isEditing())
       {
        int editingRow = rightTable.getEditingRow();
        rightTable.getCellEditor().stopCellEditing();
        rightTable.setRowSelectionInterval( editingRow, editingRow );
       }
   }
}

/**
 * Acts only in expanded mode; a collapsed left edit keeps running.
 */
protected void commitLeftEdit()
{
if (expanded)
   {
    if (leftTable.isEditing())
       {
        int editingRow = leftTable.getEditingRow();
        leftTable.getCellEditor().stopCellEditing();
        leftTable.setRowSelectionInterval( editingRow, editingRow );
       }
   }
}

protected void commitEdits()
{
        // Focus leaves the cell editors before they are stopped and returns to the pane
        // afterwards.
        transferFocusUpCycle(); // move focus away from the cell editors
        commitLeftEdit();
        commitRightEdit();
        requestFocus();
}

public JTable getLeftTable()
{
return leftTable;
}

public void setCollapsedPopupMenu(JPopupMenu popupMenu)
{
collapsedPopupMenu = popupMenu;
installPopup(collapsedPopupMenu);
}

/**
 * Stored only until setExpanded(true) when the pane is collapsed; installed at once when it is
 * already expanded.
 */
public void setExpandedPopupMenu(JPopupMenu popupMenu)
{
expandedPopupMenu = popupMenu;
if (expanded) installPopup(expandedPopupMenu);
}

/**
 * The first call builds one ComponentBinder bound to both tables and both scroll panes; later
 * calls only swap its menu, so the bindings are made once.
 */
private void installPopup(JPopupMenu popupMenu)
{
if (popupHandler == null)
    {
    popupHandler = new ComponentBinder(popupMenu, this);
    popupHandler.bind(leftTable);
    popupHandler.bind(rightTable);
    popupHandler.bind(leftScroll);
    popupHandler.bind(rightScroll);
    }
else
    {
    popupHandler.setPopupMenu(popupMenu);
    } 
}

/**
 * Falls back to the editing row when no row is selected, and returns null when neither exists;
 * only column 0 is read.
 */
public Object getLeftSelectedValue()
{
int selectedRow = leftTable.getSelectedRow();
if (selectedRow != -1) return leftModel.getValueAt(selectedRow, 0);
else
   {
    selectedRow = leftTable.getEditingRow();
    if (selectedRow != -1) return leftModel.getValueAt(selectedRow, 0);
    }
return null;
}

public Object getRightSelectedValue()
{
int selectedRow = rightTable.getSelectedRow();
if (selectedRow != -1) return rightModel.getValueAt(selectedRow, 0);
else
   {
    selectedRow = rightTable.getEditingRow();
    if (selectedRow != -1) return rightModel.getValueAt(selectedRow, 0);
   }
return null;
}

/**
 * A running right edit is committed before the right model is reloaded. With more than one left
 * row selected the right model gets null; otherwise it gets the single selected value, or null
 * when none is selected.
 */
public void onLeftSelectionChanged()
{
commitRightEdit();
if (leftTable.getSelectedRows().length > 1) { rightModel.addRow(null); rightTable.clearSelection();}
else {rightModel.addRow(getLeftSelectedValue()); rightTable.clearSelection();}
}

/**
 * Forwards to fireLeft for the pane given.
 */
static void notifyLeft(DualTablePane pane)
{
pane.fireLeft();
}

/**
 * Forwards to fireRight for the pane given.
 */
static void notifyRight(DualTablePane pane)
{
pane.fireRight();
}

}
