/*
 * Builds a plain div for grouping content, with a helper that adds several children.
 */
package org.ralledor.html.bootstrap4;

/**
 * A plain box, <div>, with no class of its own; its look comes from the utility setters.
 */
public class Item extends StyleComponent<Item> {

	public Item() {
		super("div", null);
	}

	/**
	 * Adds each argument as addInner does.
	 */
	public Item addInners(Object... inners) {
		// The children are added in argument order, and that is the order they are written in.
		for (Object inner : inners) {
			addInner(inner);
		}
		return this;
	}
}
