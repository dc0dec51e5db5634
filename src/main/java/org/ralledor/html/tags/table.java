/*
 * Fixes the tag name to "table"; everything else comes from the element base.
 */
package org.ralledor.html.tags;

import org.ralledor.html.elements.GlobalEventTagElement;

/**
 * The table tag: holds tr rows.
 */
public class table extends GlobalEventTagElement<table> {

	public table() {
		super("table");
	}
}
