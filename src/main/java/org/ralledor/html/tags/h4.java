/*
 * Fixes the tag name to "h4"; everything else comes from the element base.
 */
package org.ralledor.html.tags;

import org.ralledor.html.elements.GlobalEventTagElement;

/**
 * The h4 tag: a level 4 heading.
 */
public class h4 extends GlobalEventTagElement<h4> {

	public h4() {
		super("h4");
	}
}
