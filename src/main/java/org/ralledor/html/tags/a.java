/*
 * Fixes the tag name to "a"; attributes and events come from the generic element base.
 */
package org.ralledor.html.tags;

import org.ralledor.html.elements.GlobalEventTagElement;

/**
 * The a tag: a link or, without href, a clickable text.
 */
public class a extends GlobalEventTagElement<a> {

	public a() {
		super("a");
	}
}
