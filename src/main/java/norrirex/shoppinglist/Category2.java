package norrirex.shoppinglist;

/**
 * A recipe category of the online recipe index: an id and a displayed name.
 */
public class Category2 {
	private String id;
	private String name;

	public Category2(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getKey() {
		return id;
	}

	public String getValue() {
		return name;
	}

	public String toString() {
		return name;
	}
}
