/*
 * Fixes the tag name to "h3"; everything else comes from the element base.
 */
package org.ralledor.html.tags;

import org.ralledor.html.elements.GlobalEventTagElement;

/**
 * The h3 tag: a level 3 heading.
 */
public class h3 extends GlobalEventTagElement<h3> {

	public h3() {
		super("h3");
	}
}
