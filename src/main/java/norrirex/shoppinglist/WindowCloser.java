/*
 * Action listener that disposes the window given to its constructor on every action event.
 */
package norrirex.shoppinglist;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class WindowCloser implements ActionListener {
    
    Window closable;
    
    WindowCloser(Window w){
    	closable = w;
    }
    public void actionPerformed(ActionEvent e){
        closable.dispose();
    }
}
