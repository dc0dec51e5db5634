/*
 * Builds a tr whose add wraps anything that is not a td in a new td, so every child is a cell.
 */
package org.ralledor.html.deprecated;

import org.ralledor.html.elements.GlobalEventTagElement;
import org.ralledor.html.tags.td;

/**
 * A table row (tr) filled one cell at a time.
 */
public class TableRow extends GlobalEventTagElement<TableRow> {

	public TableRow() {
		super("tr");
	}

	/**
	 * A td is added as it is; anything else (text, numbers, elements such as buttons) becomes the
	 * content of a new cell, text unescaped.
	 */
	public TableRow add(Object cell) {
		// For example, add(42) gives <td>42</td>. A td passed in is stored as the same object, so
		// later changes to it still show when the row is written.
		addInner(cell instanceof td ? cell : new td().addInner(cell));
		return this;
	}
}
