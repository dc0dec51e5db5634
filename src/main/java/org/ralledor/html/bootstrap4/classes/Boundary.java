/*
 * Three boundary choices, viewport, parent and scrollParent, as bare constants.
 */
package org.ralledor.html.bootstrap4.classes;

public enum Boundary {
	viewport, parent, scrollParent
}
