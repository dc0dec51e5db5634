/*
 * Values of CSS text-align, written through their names.
 */
package org.ralledor.html.attributes;

/**
 * Values of the CSS text-align and text-align-last properties; constant names are the CSS text.
 */
public enum text_align {
	left, right, center;
}
