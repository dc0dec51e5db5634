/*
 * A nav element of class navbar whose setters each append one more class and return the navbar, so
 * calls chain. Nothing replaces an earlier class, so calling the same setter twice leaves both
 * classes on the element.
 */
package org.ralledor.html.bootstrap4;

import org.ralledor.html.bootstrap4.classes.DeviceClass;
import org.ralledor.html.bootstrap4.classes.NavbarPlacement;
import org.ralledor.html.bootstrap4.classes.StyleColor;

/**
 * Bootstrap navbar: a nav tag of class navbar holding brands, togglers and collapses.
 */
public class Navbar extends StyleComponent<Navbar> {

	public Navbar() {
		super("nav", "navbar");
	}

	/**
	 * The color scheme of the navbar's text, such as navbar-dark for a dark background.
	 */
	public Navbar color(StyleColor color) {
		return addClass("navbar-" + color);
	}

	/**
	 * The navbar is shown expanded from this device size up, and collapsed below it.
	 */
	public Navbar expand(DeviceClass deviceClass) {
		return addClass("navbar-expand-" + deviceClass);
	}

	/**
	 * The placement's own text is the whole class, with no prefix added.
	 */
	public Navbar placement(NavbarPlacement placement) {
		return addClass(placement.toString());
	}
}
