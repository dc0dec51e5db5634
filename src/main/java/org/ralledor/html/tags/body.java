/*
 * Fixes the tag name to "body"; attributes and events come from the generic element base.
 */
package org.ralledor.html.tags;

import org.ralledor.html.elements.GlobalEventTagElement;

/**
 * The body tag: the visible part of the page.
 */
public class body extends GlobalEventTagElement<body> {

	public body() {
		super("body");
	}
}
