/*
 * Fixes the tag name to "p"; everything else comes from the element base.
 */
package org.ralledor.html.tags;

import org.ralledor.html.elements.GlobalEventTagElement;

/**
 * The p tag: a paragraph.
 */
public class p extends GlobalEventTagElement<p> {

	public p() {
		super("p");
	}
}
