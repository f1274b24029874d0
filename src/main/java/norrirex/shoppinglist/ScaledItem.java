/*
 * Pairs an item with a scaling factor. Resolving collapses any chain of nested wrappers into the
 * innermost item and the product of all factors.
 */
package norrirex.shoppinglist;

class ScaledItem {
	Object item;
	double factor;
	private final NutritionSummary summary;
	
	public ScaledItem(NutritionSummary summary, Object item, double factor) {
		this.summary = summary;
		this.item = item;
		this.factor = factor;
	}
	private Object getItem() {
		return item;
	}
	private double getFactor() {
		return factor;
	}
	private ScaledItem unwrap() {
		if(item instanceof ScaledItem) {
			ScaledItem nestedItem = (ScaledItem)item;
			// Example: a factor-3 wrapper around a factor-2 wrapper of x resolves to x with factor
			// 6.
			return new ScaledItem(this.summary, nestedItem.getItem(), nestedItem.getFactor() * factor).unwrap();
		}
		
		return this;
	}
	public Object resolveItem() {
		return unwrap().getItem();
	}
	public double resolveFactor() {
		return unwrap().getFactor();
	}
}
