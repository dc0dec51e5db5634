/*
 * Select tag with name and size setters, each writing its argument through attr and returning the
 * element; size(4) sets size to 4, a four-row list.
 */
package org.ralledor.html.tags;

import org.ralledor.html.elements.GlobalEventTagElement;

/**
 * The select tag: a drop-down or list of option children.
 */
public class select extends GlobalEventTagElement<select> {

	public select() {
		super("select");
	}

	public select name(String name) {
		return attr("name", name);
	}

	/**
	 * The number of rows shown; more than 1 shows a list instead of a drop-down.
	 */
	public select size(int size) {
		return attr("size", size);
	}
}
