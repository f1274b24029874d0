/*
 * Text area whose width is fixed by a field rather than by its text. Its minimum, preferred and
 * maximum sizes all report that width, and only the height comes from JTextArea.
 */
package norrirex.shoppinglist;

import java.awt.Dimension;

import javax.swing.JTextArea;

public class WrappingTextArea
extends JTextArea {
    private int width;

    public WrappingTextArea(String string, int n, boolean bl) {
        super(string);
        this.width = n;
        // When the flag is true the area becomes read-only and wraps at word boundaries; otherwise
        // the JTextArea defaults stay.
        if (bl) {
            this.setEditable(false);
            this.setLineWrap(true);
            this.setWrapStyleWord(true);
        }
    }

    public void setWidth(int n) {
        this.width = n;
        // Revalidate makes the layout read the three size methods again after the width changes.
        this.revalidate();
    }

    public Dimension getMinimumSize() {
        return new Dimension(this.width, super.getPreferredSize().height);
    }

    public Dimension getPreferredSize() {
        return new Dimension(this.width, super.getPreferredSize().height);
    }

    public Dimension getMaximumSize() {
        return new Dimension(this.width, super.getMaximumSize().height);
    }
}
