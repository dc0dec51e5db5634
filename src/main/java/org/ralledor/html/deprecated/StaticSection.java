/*
 * Appends its fixed template text straight to the composer's builder and ignores the filled
 * elements, so the text is never escaped or quoted.
 */
package org.ralledor.html.deprecated;

import org.ralledor.html.elements.Composer;

/**
 * Fixed template text, written as it is.
 */
class StaticSection extends Section {
	private final String text;

	StaticSection(String text) {
		super();
		this.text = text;
	}

	@Override
	public void write(Composer composer, ElementMap elements) throws Throwable {
		composer.getStringBuilder().append(text);
	}
}
