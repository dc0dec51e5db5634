/*
 * Builds a tfoot that holds exactly one tr, created in the constructor. add and tr() both reach
 * that same row, so cells always land in it in call order.
 */
package org.ralledor.html.deprecated;

import org.ralledor.html.elements.GlobalEventTagElement;
import org.ralledor.html.tags.td;
import org.ralledor.html.tags.tr;

/**
 * A table foot (tfoot) with a single row; add puts cells into that row.
 */
public class TableFooter extends GlobalEventTagElement<TableFooter> {
	private final tr tr;

	public TableFooter() {
		super("tfoot");
		this.tr = returnAddInner(new tr());
	}

	/**
	 * The row the cells go into, for styling it.
	 */
	public tr tr() {
		return tr;
	}

	/**
	 * A td is added as it is; anything else becomes the content of a new cell, text unescaped.
	 */
	public TableFooter add(Object cell) {
		// Wrapping keeps every child of the row a cell. For example, add("Total") yields
		// <td>Total</td>, while add(new td()) adds that td without wrapping it.
		tr.addInner(cell instanceof td ? cell : new td().addInner(cell));
		return this;
	}
}
