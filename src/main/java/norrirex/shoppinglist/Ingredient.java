/*
 * Holds an ingredient name and a weight in grams; toString renders both, e.g. "flour" with 250.0
 * gives "flour (250.0g)".
 */
package norrirex.shoppinglist;

public class Ingredient {
	String name;
	float weight;

	public Ingredient(String p_Name, float p_Weight) {
		name = p_Name;
		weight = p_Weight;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public float getWeight() {
		return weight;
	}

	public void setWeight(float weight) {
		this.weight = weight;
	}

	public String toString() {
		return getName() + " (" + String.valueOf(getWeight()) + "g)";
	}
}
