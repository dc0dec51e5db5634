/*
 * A button showing a navbar-toggler-icon span. toggleCollapse writes the data-target and aria
 * attributes that let Bootstrap's collapse script open and close one NavbarCollapse.
 */
package org.ralledor.html.bootstrap4;

import org.ralledor.html.tags.span;

/**
 * The button that opens and closes a NavbarCollapse on small devices.
 */
public class NavbarToggler extends StyleComponent<NavbarToggler> {

	public NavbarToggler() {
		super("button", "navbar-toggler");
		attr("type", "button");
		addInner(new span().addClass("navbar-toggler-icon"));
	}

	/**
	 * Binds the button to the collapse by the collapse's id, which is created here when it has none.
	 */
	public NavbarToggler toggleCollapse(NavbarCollapse collapse) {
		// The id is read once and used for both the target selector and aria-controls, so the two
		// always name the same element; with id x the target is #x.
		String id = collapse.id();
		attr("data-toggle", "collapse");
		attr("data-target", "#" + id);
		attr("aria-controls", id);
		attr("aria-expanded", "false");
		return attr("aria-label", "Toggle navigation");
	}
}
