/*
 * A div of class row; no_gutters adds one more class and returns the row for chaining.
 */
package org.ralledor.html.bootstrap4;

/**
 * A row of the Bootstrap grid, holding Col elements: <div class="row">.
 */
public class Row extends StyleComponent<Row> {

	public Row() {
		super("div", "row");
	}

	/**
	 * Removes the gutters between the columns.
	 */
	public Row no_gutters() {
		return addClass("no-gutters");
	}
}
