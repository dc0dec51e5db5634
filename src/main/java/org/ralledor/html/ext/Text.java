/*
 * Element that appends a fixed string as is to the composer's builder; a null text, from either
 * constructor, writes nothing.
 */
package org.ralledor.html.ext;

import org.ralledor.html.elements.Composer;
import org.ralledor.html.elements.Element;

public class Text extends Element {
	private final String text;

	public Text(String text) {
		this.text = text;
	}

	public Text(Object object) {
		if (object != null) {
			this.text = object.toString();
		} else {
			this.text = null;
		}
	}

	/**
	 * Returns null when the element was built with null.
	 */
	@Override
	public String toString() {
		return text;
	}

	@Override
	public void compose(Composer composer) throws Throwable {
		if (text != null) {
			composer.getStringBuilder().append(text);
		}
	}

}
