package norrirex.shoppinglist;

/** A unit read from the units table: its key and the name it is shown under. */
public class UnitInfo {
	String key;
	String name;

	public UnitInfo(String key, String name) {
		this.key = key;
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
