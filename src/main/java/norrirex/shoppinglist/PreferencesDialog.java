/*
 * Opens a modal preferences dialog showing the settings tabs at the requested index, with OK and
 * Cancel buttons. Only OK sets the confirmed flag before disposing. Ctrl-W or Command-W, Escape
 * and the window's close button all dispose the dialog and leave confirmed false. Because the
 * modal dialog is shown from the constructor, the constructor returns only after it closes, and
 * callers can then read isConfirmed.
 */
package norrirex.shoppinglist;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.KeyStroke;

public class PreferencesDialog extends JDialog {

  boolean confirmed=false;
  AddressSettings tabs;

  public PreferencesDialog(JFrame parent, Category3 pantry, int tab) {
    super(parent, ShoppingList.getLocalizedString("preferencesTitle"), true); 

    tabs=new AddressSettings(this, pantry);
    tabs.setSelectedIndex(tab);
    getContentPane().add(tabs, BorderLayout.CENTER);

    // The menu shortcut modifier makes this Ctrl-W or Command-W depending on the platform.
    KeyStroke k=KeyStroke.getKeyStroke(KeyEvent.VK_W, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());
    
    ((JComponent)getContentPane()).getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(k, "close");
    k=KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE,0);
    ((JComponent)getContentPane()).getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(k, "close");
    ((JComponent)getContentPane()).getActionMap().put("close", new AbstractAction() { 
      public void actionPerformed(ActionEvent e) {
        dispose();
      }
    });

    setDefaultCloseOperation(DISPOSE_ON_CLOSE);

    JButton b=new JButton(ShoppingList.getLocalizedString("OKButton"));
    b.addActionListener( 
      new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          confirmed=true;
          dispose();
        }
      }
    );
    // Pressing Enter in the dialog triggers OK.
    getRootPane().setDefaultButton(b);	
			
    JButton c=new JButton(ShoppingList.getLocalizedString("cancelButton"));
		c.addActionListener(new WindowCloser(this)); 
		
 	  GridBagPanel toolPanel=new GridBagPanel();
    toolPanel.addComponentAnchored(c, 0, 0, 1, 1, 5, 5, 1, 0, GridBagConstraints.NONE,GridBagConstraints.EAST);
    toolPanel.addComponent(b, 1, 0, 1, 1, 5, 5, 0, 0, GridBagConstraints.NONE);
    getContentPane().add(toolPanel,BorderLayout.SOUTH);
    pack();
    
    Point p=ShoppingList.getScreenCenter();
    // Offsets the top-left corner by half the packed size so the dialog's center sits at the
    // screen center.
    setLocation(p.x-(getSize().width/2),p.y-(getSize().height/2));
    show();
  }

  public boolean isConfirmed() { return confirmed; }

  public void refreshTabs() {
    tabs.refresh();
  }
  
}
