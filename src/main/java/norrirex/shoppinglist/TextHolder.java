/*
 * Anything whose text can be read and replaced as one string.
 */
package norrirex.shoppinglist;


public interface TextHolder {
	public String getText();
	
	public void setText(String p_String);
}
