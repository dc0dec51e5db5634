/*
 * Fixes the tag name to "h2"; everything else comes from the element base.
 */
package org.ralledor.html.tags;

import org.ralledor.html.elements.GlobalEventTagElement;

/**
 * The h2 tag: a level 2 heading.
 */
public class h2 extends GlobalEventTagElement<h2> {

	public h2() {
		super("h2");
	}
}
