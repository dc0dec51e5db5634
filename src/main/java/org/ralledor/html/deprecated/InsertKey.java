/*
 * compose checks the composer's runtime type, so this marker has an effect only while a
 * TemplateComposer writes the page. getKey returns the key the marker was built with.
 */
package org.ralledor.html.deprecated;

import org.ralledor.html.elements.Composer;
import org.ralledor.html.elements.Element;

/**
 * Marks a place in a page where {@link Template#fill(String, Object)} inserts content. A
 * {@link TemplateComposer} cuts the template there; any other composer writes nothing for it.
 */
public class InsertKey extends Element {
	private final String key;

	public InsertKey(String key) {
		this.key = key;
	}

	public String getKey() {
		return key;
	}

	@Override
	public void compose(Composer composer) throws Throwable {
		if (composer instanceof TemplateComposer) {
			((TemplateComposer) composer).processInsertKey(this);
		}
	}
}
