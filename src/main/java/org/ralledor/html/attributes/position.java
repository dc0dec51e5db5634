/*
 * Values of CSS position, written through their names.
 */
package org.ralledor.html.attributes;

/**
 * Values of the CSS position property; constant names are the CSS text.
 */
public enum position {
	fixed;
}
