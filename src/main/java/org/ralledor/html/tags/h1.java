/*
 * Fixes the tag name to "h1"; everything else comes from the element base.
 */
package org.ralledor.html.tags;

import org.ralledor.html.elements.GlobalEventTagElement;

/**
 * The h1 tag: a level 1 heading.
 */
public class h1 extends GlobalEventTagElement<h1> {

	public h1() {
		super("h1");
	}
}
