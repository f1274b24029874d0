/*
 * Implementations write their content to the given BufferedWriter and may throw IOException.
 */
package norrirex.shoppinglist;

import java.io.BufferedWriter;
import java.io.IOException;

public interface ReportWriter {
    void writeTo(BufferedWriter writer) throws IOException;
}
