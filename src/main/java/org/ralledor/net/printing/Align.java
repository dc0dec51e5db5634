/*
 * Three-way horizontal placement passed to the line and image print commands.
 */
package org.ralledor.net.printing;

/**
 * Horizontal placement of text, lines and images on the page.
 */
public enum Align {

	Left,
	Center,
	Right

}
