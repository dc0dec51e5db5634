/*
 * Two fixed positions, top and bottom, given only as constant names.
 */
package org.ralledor.html.bootstrap4.classes;

public enum Fixed {
	top, bottom
}
