/*
 * Fixes the tag name to "h6"; everything else comes from the element base.
 */
package org.ralledor.html.tags;

import org.ralledor.html.elements.GlobalEventTagElement;

/**
 * The h6 tag: a level 6 heading.
 */
public class h6 extends GlobalEventTagElement<h6> {

	public h6() {
		super("h6");
	}
}
