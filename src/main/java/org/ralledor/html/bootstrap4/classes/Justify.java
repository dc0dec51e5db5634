/*
 * Read by StyleComponent.justify_content, which puts justify-content- in front of the constant's
 * name.
 */
package org.ralledor.html.bootstrap4.classes;

/**
 * Flex alignment along the main axis; constants print by name, as in justify-content-between.
 */
public enum Justify {
	start, end, center, between, around
}
