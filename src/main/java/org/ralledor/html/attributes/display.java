/*
 * Values of CSS display, written through their names.
 */
package org.ralledor.html.attributes;

/**
 * Values of the CSS display property; constant names are the CSS text.
 */
public enum display {
	inline;
}
