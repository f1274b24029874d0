/*
 * Writes its entries as one report section per nutrient index, going through the indices from
 * start to end inclusive, setting each index on the header NutritionScript before writing the
 * entries, and skipping indices that NutritionInfo does not display unless includeAll is set.
 */
package norrirex.shoppinglist;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public class SectionWriter implements ReportWriter {

	NutritionScript header;
	Vector entries;
	int start;
	int end;
	boolean includeAll;

	public SectionWriter(NutritionScript h, Vector e, int s, int n, boolean ia) {
		header = h;
		entries = e;
		start = s;
		end = n;
		includeAll = ia;
	}

	public SectionWriter(NutritionScript h, Vector e, boolean ia) {
		header = h;
		entries = e;
		includeAll = ia;
		start = 0;
		// The default range is indices 0 through 49, fifty in all.
		end = 49;
	}

	public void writeTo(BufferedWriter out) throws IOException {
		for (int i = start; i <= end; i++) {
			if (includeAll || NutritionInfo.isNutrientDisplayed(i)) {
				header.setNutrientIndex(i);
				for (Enumeration e = entries.elements(); e.hasMoreElements();) {
					ReportWriter entry = (ReportWriter) e.nextElement();
					entry.writeTo(out);
				}
			}
		}
	}
}
