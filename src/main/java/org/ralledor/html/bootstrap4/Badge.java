/*
 * Builds a Bootstrap badge span whose color comes from one extra class.
 */
package org.ralledor.html.bootstrap4;

import org.ralledor.html.bootstrap4.classes.StyleColor;

/**
 * A small Bootstrap label: <span class="badge badge-COLOR">.
 */
public class Badge extends StyleComponent<Badge> {

	public Badge() {
		super("span", "badge");
	}

	public Badge color(StyleColor color) {
		// This adds badge- followed by the color's text.
		return addClass("badge-" + color);
	}
}
