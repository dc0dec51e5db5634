/*
 * Builds a thead with one tr made in the constructor. add appends th cells to that row in call
 * order, and tr() returns it for styling.
 */
package org.ralledor.html.deprecated;

import org.ralledor.html.elements.GlobalEventTagElement;
import org.ralledor.html.tags.th;
import org.ralledor.html.tags.tr;

/**
 * A table head (thead) with a single row; add puts heading cells into that row.
 */
public class TableHeader extends GlobalEventTagElement<TableHeader> {
	private final tr tr;

	public TableHeader() {
		super("thead");
		this.tr = returnAddInner(new tr());
	}

	/**
	 * The row the cells go into, for styling it.
	 */
	public tr tr() {
		return tr;
	}

	/**
	 * Accepts only th, so unlike TableFooter.add nothing is wrapped and the cell goes in as given.
	 */
	public TableHeader add(th cell) {
		tr.addInner(cell);
		return this;
	}
}
