/*
 * Values of CSS font-weight, written through their names.
 */
package org.ralledor.html.attributes;

/**
 * Values of the CSS font-weight property; constant names are the CSS text.
 */
public enum font_weight {
	bold;
}
