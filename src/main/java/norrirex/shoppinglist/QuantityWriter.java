package norrirex.shoppinglist;

import java.io.BufferedWriter;
import java.io.IOException;
import java.text.NumberFormat;

public class QuantityWriter implements ReportWriter{

	/**
	 * Shared by all writers; uses the default locale, shows up to 3 fraction digits and drops
	 * trailing zeros.
	 */
	static NumberFormat quantityFormat = NumberFormat.getInstance();
	
	static {
		quantityFormat.setMinimumFractionDigits(0);
		quantityFormat.setMaximumFractionDigits(3);
	}
	
	Expression quantity;
	
	public QuantityWriter(Expression val){
		quantity = val;
	}
	
	public void writeTo(BufferedWriter target) throws IOException {
		
		/*
		 *  Quantities are rounded
		 *  - if 10.0 or above : to integer value
		 *  - between 1.0 and 10.0 : to one decimal
		 *  - between 0.02 and 1.0 : to two decimals
		 *  - otherwise : to three decimals
		 */  	
		
		double temp = quantity.evaluate();
		
		// E.g. 12.6 -> 13, 2.34 -> 2.3, 0.456 -> 0.46, 0.0123 -> 0.012; negative values fall into
		// the last case.
		if(temp >= 10.0f) temp = Math.round(temp);
		else if(temp >= 1.0f) temp = Math.round(temp*10) / 10.0;
		else if(temp >= 0.02) temp = Math.round(temp*100) / 100.0;
		else temp = Math.round(temp*1000) / 1000.0;
		
		target.write(quantityFormat.format(temp));
	}
}
