package norrirex.shoppinglist;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

/**
 * Binds the up and down arrow keys on components and forwards these moves, with the
 * component's index, to registered listeners.
 */
public class KeyNavigator
{
  static final KeyStroke upKey =
    KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0);

  static final KeyStroke downKey =
    KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0);

  Vector listeners = new Vector();

  Hashtable components = new Hashtable();

  /** Set key bindings to enable up-down navigation.
   *@param component any component that can have key bindings
   *@param componentIndex index of component in an arrray of components; usually
   *the row number
   */
  public void bindNavigation(JComponent component, final int componentIndex)
  {
    // The binding uses the component's default WHEN_FOCUSED input map, so the arrows act only
    // while this component has the focus.
    component.getInputMap().put(upKey, "up");
    component.getActionMap().put
      ("up", new AbstractAction()
       {
	 public void actionPerformed(ActionEvent event)
	   {
	     // Up is reported as onIndexSelected and Down as onIndexDeselected. Each listener decides
	     // what these mean.
	     moveUp(componentIndex);
	   }
       });

    component.getInputMap().put(downKey, "down");
    component.getActionMap().put
      ("down", new AbstractAction()
       {
	 public void actionPerformed(ActionEvent event)
	   {
	     moveDown(componentIndex);
	   }
       });
    // Binding a second component under the same index replaces the first one in this lookup.
    components.put(new Integer(componentIndex), component);
  }

  /** Add a new component listener.
   *@param listener receives navigation events
   */
  public void addListener(IndexListener listener)
  {
    // A listener added twice is kept once, so each key press notifies it only once.
    if (!listeners.contains(listener))
      listeners.add(listener);
  }

  /** Notify all component listeners that the up key was pressed on the
   *component with the given index.
   *@param componentIndex index of the component
    */
  public void moveUp(int componentIndex)
  {
    for (Enumeration e = listeners.elements(); e.hasMoreElements(); )
      ((IndexListener) e.nextElement()).onIndexSelected(componentIndex);
  }

  /** Notify all component listeners that the down key was pressed on the
   *component with the given index.
   *@param componentIndex index of the component
   */
  public void moveDown(int componentIndex)
  {
    for (Enumeration e = listeners.elements(); e.hasMoreElements(); )
      ((IndexListener) e.nextElement()).onIndexDeselected(componentIndex);
  }

  /** Bring up the keyboard focus on the component with the specified index.
   *If no component is bound to that index, instead focus the component
   *with index 0.
   *@param componentIndex array index to identify the component
   */
  public void focusComponent(int componentIndex)
  {
    JComponent component =
      (JComponent) components.get(new Integer(componentIndex));
    // This fallback needs a component bound at index 0. If there is none, the call below throws
    // NullPointerException.
    if (component == null)
      component = (JComponent) components.get(new Integer(0));
    component.requestFocusInWindow();
  }
}
