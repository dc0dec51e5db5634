/*
 * Root tag element with one setter of its own; lang writes through the base attr helper and
 * returns the element typed as html for chaining.
 */
package org.ralledor.html.tags;

import org.ralledor.html.elements.GlobalEventTagElement;

/**
 * The html tag: the root of a page, holding head and body.
 */
public class html extends GlobalEventTagElement<html> {

	public html() {
		super("html");
	}

	/**
	 * The language of the page, such as "en".
	 */
	public html lang(String language) {
		return attr("lang", language);
	}
}
