/*
 * Fixes the tag name to "span"; attributes and events come from the element base.
 */
package org.ralledor.html.tags;

import org.ralledor.html.elements.GlobalEventTagElement;

/**
 * The span tag: an inline container.
 */
public class span extends GlobalEventTagElement<span> {

	public span() {
		super("span");
	}
}
