/*
 * Fixes the tag name to "div"; everything else comes from the element base.
 */
package org.ralledor.html.tags;

import org.ralledor.html.elements.GlobalEventTagElement;

/**
 * The div tag: a block container.
 */
public class div extends GlobalEventTagElement<div> {

	public div() {
		super("div");
	}
}
