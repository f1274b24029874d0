/*
 * Adapts a GroupPanel as an editable cell: setValue loads a GroupNode into the panel and
 * highlights it when selected, isEditable writes the panel's fields back into that same node, and
 * getValue returns the node's clone. The node is held between calls, so setValue must come first;
 * until then item is null.
 */
package norrirex.shoppinglist;

import java.awt.Color;
import java.awt.Component;

/**
 * Cell editor that wraps a GroupPanel.
 */
public class CellEditor
    extends EditablePanel
    implements ActiveStateListener
{
  GroupPanel editor;
  GroupNode item;

  public CellEditor( boolean active, boolean underline, int disabledBorderWidth, Color dotColor )
  {
    editor = new GroupPanel( "",
        false,
        0,
        disabledBorderWidth, underline, false, dotColor, active );
  }

  public KeyNavigator getDetails()
  {
    return editor.getFieldGroup();
  }

  public void setSelectedIndex( int selectedIndex )
  {
    editor.setWidth( selectedIndex );
  }

  public void setActive( boolean active )
  {
    editor.setCheckBoxVisible( active );
  }

  public Component getComponent()
  {
    return editor;
  }

  public void setValue( Object obj, boolean selected )
  {
    item = (GroupNode)obj;
    editor.loadFrom( item );
    editor.setHighlighted( selected );
  }

  public Object getValue()
  {
    return item.clone();
  }

  public boolean isEditable()
  {
    // Checking editability also commits the panel's edits into item, and the answer is always
    // true.
    editor.saveTo( item );
    return true;
  }

  public void removeRow( int selectedIndex )
  {
    editor.getFieldGroup().focusComponent( selectedIndex );
  }
}
