/*
 * A tr with no base class. Each add call appends cells after those already added, and table_color
 * adds one class to the row.
 */
package org.ralledor.html.bootstrap4;

import org.ralledor.html.bootstrap4.classes.StyleColor;
import org.ralledor.html.tags.td;

/**
 * A row of a Bootstrap table: <tr>. Each value given to add becomes one cell.
 */
public class TableRow extends StyleComponent<TableRow> {

	public TableRow() {
		super("tr", null);
	}

	/**
	 * Adds one cell per argument: a td is added as it is, anything else is put into a new td (elements as
	 * they are, other values as their unescaped text; null gives an empty cell).
	 */
	public TableRow add(Object... cells) {
		for (Object cell : cells) {
			// A td is kept as it is, so its own attributes survive; add("a", "b") appends two new
			// td cells.
			addInner(cell instanceof td ? cell : new td().addInner(cell));
		}
		return this;
	}

	/**
	 * Colors the row with Bootstrap's table-COLOR class.
	 */
	public TableRow table_color(StyleColor color) {
		return addClass("table-" + color);
	}
}
