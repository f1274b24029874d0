/*
 * Report part that writes its fixed string unchanged to the target on each writeTo call.
 */
package norrirex.shoppinglist;

import java.io.BufferedWriter;
import java.io.IOException;

public class LiteralTextWriter implements ReportWriter{
	
	String text;
	
	public LiteralTextWriter(String txt){
		text = txt;
	}
	public void writeTo(BufferedWriter target) throws IOException {
		target.write(text);
	}		
}
