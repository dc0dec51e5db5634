/*
 * Fixes the tag name to "h5"; everything else comes from the element base.
 */
package org.ralledor.html.tags;

import org.ralledor.html.elements.GlobalEventTagElement;

/**
 * The h5 tag: a level 5 heading.
 */
public class h5 extends GlobalEventTagElement<h5> {

	public h5() {
		super("h5");
	}
}
