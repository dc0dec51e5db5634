package org.ralledor.html.enums;

/**
 * With no toString override, each constant name is its attribute value.
 */
public enum dropzone {
	copy,//	Default. Copies the dragged item
	move,//	Moves the dragged item
	link,//	Creates a link to the dragged item

}
