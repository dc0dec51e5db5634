/*
 * Fixes the tag name to "br"; the base class supplies every attribute and event setter.
 */
package org.ralledor.html.tags;

import org.ralledor.html.elements.GlobalEventTagElement;

/**
 * The br tag: a line break; a void tag, written without an end tag.
 */
public class br extends GlobalEventTagElement<br> {

	public br() {
		super("br");
	}
}
