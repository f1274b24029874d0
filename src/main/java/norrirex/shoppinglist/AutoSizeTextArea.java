package norrirex.shoppinglist;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JTextArea;
import javax.swing.JWindow;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

/**
 * A text area that grows as needed to show its entire contents.
 */
public class AutoSizeTextArea extends JTextArea
{
  /**
   * Each area owns its own navigator; the constructor binds it only when the area is editable.
   */
  KeyNavigator binder=new KeyNavigator();

  private int width,offset=0;
  JWindow popup=null;
  /**
   * Hidden twin holding the same text; all size queries are answered from it, not from this
   * component.
   */
  WrappingTextArea measureArea;

  Vector listeners=new Vector();

  /**
   * Create an auto-sizing text area.
   *
   * @param text     Content of the text area.
   * @param width    Width of the text area.
   * @param editable Can the text area content be modified. If true, the area
   *                 has a border, and registers itself with KeyNavigator.
   *                 If false, it has no border and the text can be selected
   *                 in order to be copied, but cannot be modified.
   * @see #getBinder
   */
  public AutoSizeTextArea(String text,int width,boolean editable)
  {
    super(text);
    this.width=width;
    setEditable(editable);
    this.addCaretListener(
    new CaretListener()
    {
      // Fires on every edit and caret move. It copies the text to the twin, and listeners run only
      // when the twin's preferred height changes, so they react to line-count changes, not
      // keystrokes.
      public void caretUpdate(CaretEvent ev)
      {
        if(measureArea!=null)
        {
          // Read before the text is copied, so the comparison sees the height from before the
          // edit.
          int oldHeight=measureArea.getPreferredSize().height;
          measureArea.setText(getText());
          measureArea.invalidate();
          if(popup!=null)
            popup.getContentPane().validate();
          if(measureArea.getPreferredSize().height!=oldHeight)
            fireListeners();
        }
      }
    }
    );
    setLineWrap(true);
    setWrapStyleWord(true);
    measureArea=new WrappingTextArea(text,width,!editable);
    measureArea.setLineWrap(true);
    measureArea.setWrapStyleWord(true);
    if(!editable)
    {
      setBorder(BorderFactory.createEmptyBorder(10,0,5,0));
      setOpaque(false);
      measureArea.setBorder(BorderFactory.createEmptyBorder(10,0,5,0));
      measureArea.setOpaque(false);
    }
    else
    {
      setBorder(BorderFactory.createLineBorder(Color.black));
      setOpaque(true);
      measureArea.setBorder(BorderFactory.createLineBorder(Color.black));
      measureArea.setOpaque(true);
    }
    // Off-screen window in which the measuring area is laid out
    popup=new JWindow();
    popup.getContentPane().add(measureArea,BorderLayout.CENTER);
    popup.pack();
    // The window is packed for its width, then given a 1000-pixel height so the twin is laid out
    // at a fixed width with room to grow. It is never made visible here.
    popup.setSize(popup.getSize().width,1000);

    if(editable)
      binder.bindNavigation(this,0);
  }

  /**
   * Listeners run synchronously in registration order; a task added twice runs twice.
   */
  public void addListener(Task t)
  {
    listeners.add(t);
  }

  public void fireListeners()
  {
    Enumeration e=listeners.elements();
    while(e.hasMoreElements())
      ((Task) e.nextElement()).execute();
  }

  public void setFont(Font f)
  {
    // The superclass constructor calls setFont and setText before field initializers run, so
    // measureArea and popup can still be null here.
    if(measureArea!=null)
    {
      measureArea.setFont(f);
      measureArea.invalidate();
      if(popup!=null)
        popup.getContentPane().validate();
    }
    super.setFont(f);
  }

  public void setText(String text)
  {
    if(measureArea!=null)
    {
      measureArea.setText(text);
      measureArea.invalidate();
      if(popup!=null)
        popup.getContentPane().validate();
    }
    super.setText(text);
  }

  /**
   * Only the twin's width changes: for example, width 300 with offset 20 lays out text in 280
   * pixels.
   */
  public void setOffset(int offset)
  {
    this.offset=offset;
    measureArea.setWidth(width-offset);
    measureArea.invalidate();
    if(popup!=null)
      popup.getContentPane().validate();
  }

  public Dimension getPreferredSize()
  {
    return measureArea.getPreferredSize();
  }

  public Dimension getMinimumSize()
  {
    return measureArea.getMinimumSize();
  }

  public Dimension getMaximumSize()
  {
    return measureArea.getMaximumSize();
  }

  /**
   * After this, the twin still receives text and font changes, but no container validates it.
   */
  public void dismissPopup()
  {
    if(popup!=null)
    {
      popup.dispose();
      popup=null;
    }
  }

  public KeyNavigator getBinder()
  {
    return binder;
  }
}
