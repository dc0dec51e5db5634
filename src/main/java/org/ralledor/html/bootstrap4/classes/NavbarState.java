package org.ralledor.html.bootstrap4.classes;

/**
 * This enumeration specifies states dedicated to navbar items
 */
@Deprecated
public enum NavbarState {
	/**
	 * Deprecated; ButtonState holds the same constants, active and disabled.
	 */
	active, disabled
}
