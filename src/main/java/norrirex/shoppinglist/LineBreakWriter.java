/*
 * Report element that writes a single platform line separator to the output.
 */
package norrirex.shoppinglist;

import java.io.BufferedWriter;
import java.io.IOException;

public class LineBreakWriter implements ReportWriter {
	public void writeTo(BufferedWriter writer) throws IOException{
		writer.newLine();
	}
}
