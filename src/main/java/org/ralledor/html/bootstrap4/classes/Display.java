/*
 * Used by StyleComponent.d, which writes d- followed by the constant's name.
 */
package org.ralledor.html.bootstrap4.classes;

/**
 * Display values; constants print by name, as in d-flex.
 */
public enum Display {
	none, inline, block, flex
}
