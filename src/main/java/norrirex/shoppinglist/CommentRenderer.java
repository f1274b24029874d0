/*
 * Lays out a comment as an optional header, a wrapping text area and a one-line spacer, all held
 * to a fixed width. The text colour preference decides the colours, and the "printCategoryHeaders"
 * preference decides whether the header is a titled CategoryLabel or a zero-height SizedPanel.
 * Both the constructor and setText() add the three children only when the text is non-empty, so an
 * empty comment renders as an empty panel.
 */
package norrirex.shoppinglist;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

/**
 * Renders a comment as an optional header above a fixed-width text area.
 */
public class CommentRenderer extends JPanel implements TextHolder {

    private ItemCallback header;
    private JTextArea textArea;
    private JLabel spacer;
    private int width;

    public CommentRenderer(String text, int width) {
        this.width = width;
        setOpaque(false);
        setLayout(new BorderLayout());
        textArea = new WrappingTextArea(text, width,true);
        Color topicColor = Color.decode(ShoppingList.getPreference(
            "textColor"));
        Font topicFont = ShoppingList.getSubtitleFont();
        Font mainFont = ShoppingList.getTextFont();
        if (ShoppingList.getPreference("printCategoryHeaders").equals("true")) {
            header = new CategoryLabel(
                ShoppingList.getPreference("commentTitle"),
                true,5,width);
            ((CategoryLabel)header).setLabelFont(topicFont);
            ((CategoryLabel)header).setLabelForeground(topicColor);
        } else {
            // A zero-height placeholder of the same width keeps the header slot filled when
            // category headers are off.
            header = new SizedPanel(0, width);
        }
        textArea.setFont(mainFont);
        textArea.setForeground(topicColor);
        spacer = new JLabel(" ");

        // Only add children if there is text
        if (!text.equals("")) {
            add((Component) header,BorderLayout.NORTH);
            add(textArea,BorderLayout.CENTER);
            add(spacer,BorderLayout.SOUTH);
        }
    }

    public Dimension getMinimumSize() {
        // Width is always the constructor's width; only the height follows the layout of the
        // header, text and spacer.
        return new Dimension(width,super.getPreferredSize().height);
    }

    public Dimension getPreferredSize() {
        return new Dimension(width,super.getPreferredSize().height);
    }

    public String getText() {
        return textArea.getText();
    }

    /**
     * The text area is updated first, and then the children are rebuilt from scratch so that
     * switching between empty and non-empty text adds or removes the header and spacer. The same
     * header instance is reused.
     */
    public void setText(String s) {
        textArea.setText(s);

        // Only add children if there is text
        removeAll();
        if (!s.equals("")) {
            add((Component) header,BorderLayout.NORTH);
            add(textArea,BorderLayout.CENTER);
            add(spacer,BorderLayout.SOUTH);
        }
    }

    public JTextArea getTextArea() {
        return textArea;
    }
}
