/*
 * Three-way placement used by PrintColumnCommand, kept separate from Align.
 */
package org.ralledor.net.printing;

/**
 * Placement of text inside a table column.
 */
public enum Justify {

	Left,
	Center,
	Right

}
