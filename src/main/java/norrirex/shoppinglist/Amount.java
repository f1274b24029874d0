/*
 * Holds a numeric amount with its unit and an enabled flag; format renders the value through one
 * shared English number format with at most three decimals and no grouping.
 */
package norrirex.shoppinglist;

import java.text.NumberFormat;
import java.util.Locale;

public class Amount {
	public static NumberFormat numberFormat = NumberFormat.getNumberInstance(Locale.ENGLISH);
    static {
		// A whole value prints without decimals and longer fractions are rounded, so 3.0 gives "3"
		// and 1234.56789 gives "1234.568".
		numberFormat.setMinimumFractionDigits(0);
		numberFormat.setMaximumFractionDigits(3);
		numberFormat.setGroupingUsed(false);
	}
	
	public double value;
	public String unit;
	public boolean enabled;

	public Amount(double value, String unit, boolean enabled) {
		this.value = value;
		this.unit = unit;
		this.enabled = enabled;
	}
	
	public String format() {
		return numberFormat.format(value);
	}
	
	public String getUnit() {
		return unit;
	}
	
	public boolean isEnabled() {
		return enabled;
	}
}
