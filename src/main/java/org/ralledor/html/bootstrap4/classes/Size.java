/*
 * Three sizes, sm, md and lg, given only as constant names.
 */
package org.ralledor.html.bootstrap4.classes;

public enum Size {
	sm, md, lg
}
