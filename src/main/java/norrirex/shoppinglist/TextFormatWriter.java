/*
 * Collects text in memory as lines ending in a chosen separator, laid out either as one indented
 * wrapped block or as two wrapped columns side by side; TextFormatter does the line breaking.
 */
package norrirex.shoppinglist;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

public class TextFormatWriter extends StringWriter {
	
	/**
	 * Added after every output line; "\n" unless given.
	 */
	private String lineSeparator;

	public TextFormatWriter() {
		super();
		lineSeparator = "\n";
	}

	public TextFormatWriter(String ln) {
		super();
		lineSeparator = ln;
	}

	public void writeColumns(String lc, String rc,
		int li, int ri, int lw, int rw, int lh, int rh) {
		TextFormatter lt = new TextFormatter(lc, lw, lh);
		TextFormatter rt = new TextFormatter(rc, rw, rh);
		
		// Runs until both columns are used up. When the left one ends first, li+lw spaces keep the
		// right column's position. When the right one ends first, only the left text is written.
		while(lt.hasMoreLines() || rt.hasMoreLines()) {
			if(lt.hasMoreLines()) {
				write(TextFormatter.spaces(li)+TextFormatter.pad(lt.nextLine(), lw, 1));
			} else {
				write(TextFormatter.spaces(li+lw));
			}
			if(rt.hasMoreLines())
				write(TextFormatter.spaces(ri)+rt.nextLine());
			write(lineSeparator);
		}
	}

	/**
	 * Each input line is wrapped on its own, and an empty line becomes one separator.
	 */
	public void writeWrapped(String s, int ind, int len, int h) {
		try {
			BufferedReader r = new BufferedReader(new StringReader(s));
			String l = r.readLine();
			while(l != null) {
				if(!l.equals("")) {
					TextFormatter f = new TextFormatter(l, len, h);
					while(f.hasMoreLines()) {
						write(TextFormatter.spaces(ind)+f.nextLine());
						write(lineSeparator);	
					}
				} else {
					write(lineSeparator);
				}
				l = r.readLine();
			}
			r.close();
		} catch(IOException e) {
		}
	}

}
