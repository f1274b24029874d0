package norrirex.shoppinglist;

import java.util.Vector;

/**
 * Single-column table model of a menu view: one row per day, menu, heading
 * and recipe, the nested menus and days laid out one after another.
 */
public class ItemTableModel4 extends ListTableModel {

	public ItemTableModel4(String title, Vector items) {
		super(title, addRows(new Vector(), items), false, null);
	}

	/**
	 * The row itself, which the view's renderer draws by its kind.
	 */
	public Object getValueAt(int row, int col) {
		return getCell(row, col);
	}

	/**
	 * Adds each element of the items, followed by its own elements when it
	 * is a day or menu.
	 */
	static Vector addRows(Vector rows, Vector items) {
		if (items == null)
			return rows;
		for (int i = 0; i < items.size(); i++) {
			Object o = items.elementAt(i);
			rows.add(o);
			if (o instanceof Vector)
				addRows(rows, (Vector) o);
		}
		return rows;
	}
}
