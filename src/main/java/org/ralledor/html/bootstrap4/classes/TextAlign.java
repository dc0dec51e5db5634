/*
 * Read by StyleComponent.text(TextAlign), which writes text- followed by the constant's name.
 */
package org.ralledor.html.bootstrap4.classes;

/**
 * Text alignment; constants print by name, as in text-center.
 */
public enum TextAlign {
	left, center, right
}
