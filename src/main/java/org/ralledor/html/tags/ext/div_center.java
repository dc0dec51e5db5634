/*
 * Builds on div and sets one inline style at construction, with the width written through Size's
 * string form.
 */
package org.ralledor.html.tags.ext;

import org.ralledor.html.attributes.Size;
import org.ralledor.html.tags.div;

/**
 * A div of the given width, centered horizontally in its container by automatic side margins.
 */
public class div_center extends div {

	public div_center(Size width) {
		style("margin-left:auto;margin-right:auto;width:" + width);
	}
}
