/*
 * Writes one of two lists of report writers depending on a condition: a nonzero evaluate() result
 * selects the true list and zero selects the false list. Each element is written to the same
 * writer in Vector order.
 */
package norrirex.shoppinglist;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public class ConditionalWriter implements ReportWriter {

  Vector whenTrue;
  Vector whenFalse;
  Expression condition;
  
  public ConditionalWriter(Expression condition, Vector whenTrue, Vector whenFalse) {
    this.condition=condition;
    this.whenTrue=whenTrue;
    this.whenFalse=whenFalse;
  }
  
  public void writeTo(BufferedWriter out) throws IOException {
    if (condition.evaluate()!=0)
      writeAll(whenTrue,out);
    else
      writeAll(whenFalse,out);
  }

  private void writeAll(Vector v, BufferedWriter out) throws IOException {
    for (Enumeration e=v.elements();e.hasMoreElements();) { 
      // An element that is not a ReportWriter throws ClassCastException here.
      ReportWriter loopWriter=(ReportWriter)e.nextElement(); 
      loopWriter.writeTo(out);
    }
  }
  
}
