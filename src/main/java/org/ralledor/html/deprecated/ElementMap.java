/*
 * A HashMap from string keys to elements, visible only inside this package.
 */
package org.ralledor.html.deprecated;

import java.util.HashMap;

import org.ralledor.html.elements.Element;

class ElementMap extends HashMap<String,Element> {
	private static final long serialVersionUID = 2287358822736622825L;

	
}
