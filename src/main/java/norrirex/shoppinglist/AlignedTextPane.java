/*
 * Text pane whose constructor fixes one paragraph alignment for the whole text and can make it
 * read-only. Once the styled document is known, font and foreground changes are written into the
 * document's paragraph attributes instead of onto the component.
 */
package norrirex.shoppinglist;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JTextPane;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

public class AlignedTextPane extends JTextPane
{
  /**
   * Assigned in the constructor, so it is still null while JTextPane's own constructor runs; the
   * overrides below test it for that.
   */
  StyledDocument document;


  public AlignedTextPane(String initialText, boolean immutable, int justification)
  {
    document = getStyledDocument();
    SimpleAttributeSet attr = new SimpleAttributeSet();
    StyleConstants.setAlignment(attr, justification);
    // Passing true replaces the paragraph attributes rather than merging them, before the text is
    // set.
    setParagraphAttributes(attr, true);

    setText(initialText);
    if (immutable)
    {
      setEditable(false);
    }
  }


	public void setForeground(Color foreground)
	{
		// Calls made during superclass construction arrive before document is assigned and fall
		// back to the component property.
		if (document == null)
		{
			super.setForeground(foreground);
		}
		else
		{
			SimpleAttributeSet attr = new SimpleAttributeSet();
			StyleConstants.setForeground(attr, foreground);
			// Passing false merges the colour into the existing paragraph attributes, so the
			// alignment is kept.
			setParagraphAttributes(attr, false);
		}
	}


  public void setFont(Font fontArg)
  {
    if (document == null)
    {
      super.setFont(fontArg);
    }
    else
    {
      SimpleAttributeSet attr = new SimpleAttributeSet();
      // Only size, family, bold and italic are copied from the Font into the attributes.
      StyleConstants.setFontSize(attr, fontArg.getSize());
      StyleConstants.setFontFamily(attr, fontArg.getFamily());
      StyleConstants.setBold(attr, fontArg.isBold());
      StyleConstants.setItalic(attr, fontArg.isItalic());
      setParagraphAttributes(attr, false);
    }
  }
}
