/*
 * A span with no initial class; input_group_btn adds "input-group-btn" and returns this.
 */
package org.ralledor.html.bootstrap4.ext;

import org.ralledor.html.bootstrap4.StyleComponent;

public class Span extends StyleComponent<Span> {

	public Span() {
		super("span", null);
	}

	public Span input_group_btn() {
		addClass("input-group-btn");
		return this;
	}
}
