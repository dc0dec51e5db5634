/*
 * Fixes the tag name to "hr"; the base class supplies every attribute and event setter.
 */
package org.ralledor.html.tags;

import org.ralledor.html.elements.GlobalEventTagElement;

/**
 * The hr tag: a horizontal rule; a void tag, written without an end tag.
 */
public class hr extends GlobalEventTagElement<hr> {

	public hr() {
		super("hr");
	}
}
