/*
 * Builds a link styled as a Bootstrap button, with setters for color and for a disabled state.
 */
package org.ralledor.html.bootstrap4;

import org.ralledor.html.bootstrap4.classes.StyleColor;

/**
 * A link that looks like a Bootstrap button: <a class="btn btn-COLOR" href="URL" role="button">.
 */
public class LinkButton extends StyleComponent<LinkButton> {

	public LinkButton(String url) {
		super("a", "btn");
		attr("href", url);
		attr("role", "button");
	}

	public LinkButton color(StyleColor color) {
		return addClass("btn-" + color);
	}

	/**
	 * Greys the link out and takes it out of the tab order; Bootstrap's disabled class also stops clicks.
	 */
	public LinkButton disabled() {
		addClass("disabled");
		attr("aria-disabled", "true");
		// tabindex -1 keeps keyboard focus off the link, and aria-disabled tells assistive tools
		// that it is inactive.
		return attr("tabindex", -1);
	}
}
