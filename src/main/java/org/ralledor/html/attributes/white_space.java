package org.ralledor.html.attributes;

/**
 * Values of the CSS white-space property; constant names are the CSS text.
 */
public enum white_space {
	nowrap;
}
