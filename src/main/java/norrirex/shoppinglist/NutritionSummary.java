/*
 * Derives nutrient totals for a recipe when it is constructed. compute loads the recipe if needed
 * and flattens nested recipes into ScaledItem wrappers that carry a multiplier. It then turns each
 * countable item with a quantity into a gram amount, looks up NutritionInfo by the item's unit
 * name and locale, and sums amount-weighted values. The results are an energy figure, a 50-entry
 * nutrients array and four ratios that the getters return. Amounts are per serving only when
 * scaled is set and the recipe has servings.
 */
package norrirex.shoppinglist;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Vector;

public class NutritionSummary extends NutritionValues {
	protected double[] nutrients;
	protected double energy, proteinRatio, fatRatio, fiberRatio, sodiumRatio;
	protected Recipe source;
	boolean scaled;
	
	public NutritionSummary(Recipe r, Locale loc, boolean scaled) {
		super(loc);
		source = r;
		this.scaled = scaled;
		compute();
	}
	
	/**
 	* Flatten the tree of ingredients to contain an unbranched tree - removes
	* recipes from list, scaling results
	*/
	private Vector flattenItems(Vector v) {
		Vector _v = new Vector();
		for(Enumeration enum2 = v.elements(); enum2.hasMoreElements(); ) {
			Object obj = enum2.nextElement();
			// Each Vector element holds a sub-recipe's items and is followed in v by that recipe's
			// ShoppingListItem, which is consumed here. A Vector at the very end of v makes
			// nextElement throw.
			if(obj instanceof Vector) {
				/* It must be a recipe */
				ShoppingListItem rec = (ShoppingListItem)enum2.nextElement();
				if(rec.isCountable()) {
					double factor = 1.0;
					/* The recipe should be scaled by the ratio of the quantities */
					if(rec.getQuantity() != 0.0) {
						IngredientItem recIt = (IngredientItem)rec.getIngredient();
						// Example: ratio 1, quantity 4 and scaled amount 2 give factor 2. Deeper
						// levels are wrapped again, and ScaledItem multiplies the factors.
						factor = recIt.getRatio()
							* rec.getQuantity()
							/ rec.getScaledAmount();
					}
					for(Enumeration enum3 = flattenItems((Vector)obj).elements(); enum3.hasMoreElements(); ) {
						_v.add(new ScaledItem(this, enum3.nextElement(), factor));
					}
				}
			}
			else
				_v.add(obj);
		}
		
		return _v;
	}
	
	private boolean compute() {
		if(!source.isReady())
			try {
				source.load(true);
			}
			catch(IOException ioe) {
				// A failed load is only printed, and the computation goes on with whatever items
				// the recipe holds.
				ioe.printStackTrace();
			}
		/* First get the name of items and quantities */
		Vector items = flattenItems(source.getItems());
		String[] names = new String[items.size()];
		double[] stdAmounts = new double[items.size()];
		for(int i = 0; i < items.size(); i++) {
			Object obj = items.get(i);
			double factor = 1.0;
			if(obj instanceof ScaledItem) {
				ScaledItem si = (ScaledItem)obj;
				obj = si.resolveItem();
				factor = si.resolveFactor();
			}
			if(obj instanceof ShoppingListItem) {
				ShoppingListItem item = (ShoppingListItem)obj;
				names[i] = item.getSourceUnitName();
				if(item.hasQuantity()) {
					// Example: weight 100, quantity 2, factor 1 and 4 servings give 50 when
					// scaled, or 200 otherwise.
					if(scaled && source.getServings() != 0)
						stdAmounts[i] = item.getComputedWeight() * item.getQuantity() / source.getServings() * factor;
					else
						stdAmounts[i] = item.getComputedWeight() * item.getQuantity() * factor;
				}
				else {
					stdAmounts[i] = 0.0;
					names[i] = "";
				}
				// Items without a quantity, non-countable items and non-item objects get an empty
				// name, which skips the lookup below, and a zero amount.
				if(!item.isCountable()) {
					stdAmounts[i] = 0.0;
					names[i] = "";
				}
			}
			else {
				stdAmounts[i] = 0.0;
				names[i] = "";
			}
		}
		
		NutritionInfo[] info = new NutritionInfo[names.length];
		try {
			double total = 0.0;
			for(int i = 0; i < names.length; i++) {
				if(!names[i].equals(""))
					try {
						info[i] = new NutritionInfo(names[i], locale);
					}
					catch(Exception e) {
						e.printStackTrace();
						info[i] = null;
					}
				else
					info[i] = null;
				
				// total also counts items whose lookup failed, so their amount still dilutes the
				// average.
				total += stdAmounts[i];
			}
			
			energy = 0;
			if(total != 0.0) {
				for(int i = 0; i < names.length; i++) {
					if(info[i] != null && !info[i].getSource().equals("")) {
						try {
							energy += Float.parseFloat(info[i].getSource()) * stdAmounts[i];
						}
						catch(NumberFormatException nfe) {
						}
					}
				}
				// This is an amount-weighted average: amounts 100 and 300 with values 2 and 4 give
				// (200 + 1200) / 400 = 3.5. Unparsable values are skipped.
				energy = energy / total;
			}
			
			nutrients = new double[50];
			for(int n = 0; n < 50; n++) {
				nutrients[n] = 0;
				for(int i = 0; i < names.length; i++) {
					if(info[i] != null && !info[i].getNutrientValue(n).equals("")) {
						try {
							// The value is scaled per gram of the info's serving: value 10 for 100
							// serving grams with an amount of 250 adds 25.
							nutrients[n] += Float.parseFloat(info[i].getNutrientValue(n))
								* stdAmounts[i] / info[i].getServingGrams();
						}
						catch(NumberFormatException nfe) {
						}
					}
				}
			}
			/* Calculate a few ratios */
			double proteinEnergy = 0, carbEnergy = 0, fatEnergy = 0, energyValue = 0;
			for(int i = 0; i < names.length; i++) {
				if(info[i] != null) {
					try {
						proteinEnergy += Float.parseFloat(info[i].getNutrientValue(2))
							* stdAmounts[i] / info[i].getServingGrams()
							/ info[i].getProteinEnergy();
					}
					catch(NumberFormatException nfe) {
					}
					try {
						carbEnergy += Float.parseFloat(info[i].getNutrientValue(2))
							* stdAmounts[i] / info[i].getServingGrams()
							* info[i].getCarbohydrateEnergy();
					}
					catch(NumberFormatException nfe) {
					}
					try {
						fatEnergy += Float.parseFloat(info[i].getNutrientValue(3))
							* stdAmounts[i] / info[i].getServingGrams()
							* info[i].getFatEnergy();
					}
					catch(NumberFormatException nfe) {
					}
					try {
						energyValue += Float.parseFloat(info[i].getNutrientValue(5))
							* stdAmounts[i] / info[i].getServingGrams()
							* info[i].getEnergyValue();
					}
					catch(NumberFormatException nfe) {
					}
				}
			}
			// These are double divisions, so a zero denominator gives Infinity or NaN rather than
			// an exception.
			proteinRatio = nutrients[2] / proteinEnergy;
			fatRatio = carbEnergy / nutrients[2];
			fiberRatio = fatEnergy / nutrients[3];
			sodiumRatio = energyValue / nutrients[5];
			return true;
		}
		catch(Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	public double getAmount() {
		return proteinRatio;
	}
	protected double getFat() {
		return fatRatio;
	}
	protected double getCarbohydrate() {
		return fiberRatio;
	}
	protected double getProtein() {
		return sodiumRatio;
	}
	protected String formatRaw(int index) {
		return integerFormat.format(nutrients[index]);
	}
	protected double getRawValue(int index) {
		return nutrients[index];
	}
	public boolean hasValue() {
		// This is true exactly when compute used per-serving amounts.
		return scaled && source.getServings() != 0;
	}
}
