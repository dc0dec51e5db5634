/*
 * Relies on LinkElement's no-arg constructor; rel stores the link_rel constant through attr and
 * returns the element for chaining.
 */
package org.ralledor.html.tags;

import org.ralledor.html.elements.LinkElement;
import org.ralledor.html.enums.link_rel;

/**
 * The link tag, such as a style sheet in the head; a void tag, written without an end tag.
 */
public class link extends LinkElement<link> {

	public link() {
	}

	public link rel(link_rel rel) {
		return attr("rel", rel);
	}
}
