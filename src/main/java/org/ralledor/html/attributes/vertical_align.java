package org.ralledor.html.attributes;

/**
 * Values of the CSS vertical-align property; constant names are the CSS text.
 */
public enum vertical_align {
	middle;
}
