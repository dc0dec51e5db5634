/*
 * Two button states, active and disabled, named by their constants alone.
 */
package org.ralledor.html.bootstrap4.classes;

public enum ButtonState {
	active, disabled
}
