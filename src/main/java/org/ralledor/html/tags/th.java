/*
 * Header cell with a colspan setter that writes the column count through attr; colspan(3) makes
 * the cell span three columns.
 */
package org.ralledor.html.tags;

import org.ralledor.html.elements.GlobalEventTagElement;

/**
 * The th tag: a table header cell.
 */
public class th extends GlobalEventTagElement<th> {

	public th() {
		super("th");
	}

	/**
	 * The number of columns the cell spans.
	 */
	public th colspan(int columns) {
		return attr("colspan", columns);
	}
}
