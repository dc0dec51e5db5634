/*
 * Five placement choices, top, left, right, bottom and auto, as bare constants.
 */
package org.ralledor.html.bootstrap4.classes;

public enum Placement {
	top, left, right, bottom, auto
}
