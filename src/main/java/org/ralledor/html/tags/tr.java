/*
 * Fixes the tag name to "tr"; attributes and events come from the element base.
 */
package org.ralledor.html.tags;

import org.ralledor.html.elements.GlobalEventTagElement;

/**
 * The tr tag: a table row of td or th cells.
 */
public class tr extends GlobalEventTagElement<tr> {

	public tr() {
		super("tr");
	}
}
