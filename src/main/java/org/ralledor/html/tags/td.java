/*
 * Fixes the tag name to "td"; everything else comes from the element base.
 */
package org.ralledor.html.tags;

import org.ralledor.html.elements.GlobalEventTagElement;

/**
 * The td tag: a table data cell.
 */
public class td extends GlobalEventTagElement<td> {

	public td() {
		super("td");
	}
}
