/*
 * A thead with no base class and a single tr created in the constructor. Every add call appends
 * cells to that same row, so the heading never spans several rows.
 */
package org.ralledor.html.bootstrap4;

import org.ralledor.html.bootstrap4.classes.StyleColor;
import org.ralledor.html.tags.th;
import org.ralledor.html.tags.tr;

/**
 * The heading of a Table: <thead> holding one row of th cells.
 */
public class TableHeading extends StyleComponent<TableHeading> {

	private final tr row;

	public TableHeading() {
		super("thead", null);
		row = returnAddInner(new tr());
	}

	/**
	 * Adds one heading cell per argument: a th is added as it is, anything else is put into a new th
	 * (elements as they are, other values as their unescaped text).
	 */
	public TableHeading add(Object... cells) {
		for (Object cell : cells) {
			// A th that is passed in is used as it is rather than wrapped, so a prebuilt cell
			// keeps its own attributes; add("Name", 3) gives two th cells.
			row.addInner(cell instanceof th ? cell : new th().addInner(cell));
		}
		return this;
	}

	/**
	 * Colors the heading with Bootstrap's table-COLOR class.
	 */
	public TableHeading color(StyleColor color) {
		return addClass("table-" + color);
	}
}
