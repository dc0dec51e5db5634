/*
 * Writes the element filled in under its key into the composer at this point. The map is read on
 * every write, so a fill made after the template was built still shows.
 */
package org.ralledor.html.deprecated;

import org.ralledor.html.elements.Composer;
import org.ralledor.html.elements.Element;

/**
 * The place of an {@link InsertKey}: writes the element filled in under its key, or nothing when the
 * key was not filled.
 */
class InsertSection extends Section {
	private final String key;

	InsertSection(String key) {
		super();
		this.key = key;
	}

	@Override
	public void write(Composer composer, ElementMap elements) throws Throwable {
		Element element = elements.get(key);
		// An unfilled key writes nothing at all: no empty text and no error.
		if (element != null) {
			composer.compose(element);
		}
	}
}
