/*
 * A Swing HTML form view that draws form controls but drops every action event they raise.
 */
package norrirex.shoppinglist;

import java.awt.event.ActionEvent;

import javax.swing.text.Element;
import javax.swing.text.html.FormView;

public class NoOpFormView extends FormView {

    public NoOpFormView(Element elem) {
        super(elem);
    }

    public void actionPerformed(ActionEvent ev) {
        // turn off action, especially submit action
    }
}
