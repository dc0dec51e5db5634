/*
 * Appended by name after prefixes such as btn-, text-, bg- and table-.
 */
package org.ralledor.html.bootstrap4.classes;

/**
 * Theme colors; constants print by name, as in bg-primary or text-white.
 */
public enum StyleColor {
	primary, secondary, success, danger, warning, info, light, dark, white
}
