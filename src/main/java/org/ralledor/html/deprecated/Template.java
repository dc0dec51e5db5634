/*
 * Holds a fixed array of sections and a map of filled elements owned by each instance. compose
 * walks the sections in order, and each one writes its static text or looks up its key in the map.
 * copy shares the section array but starts a new map seeded with the current fills, so fills made
 * on a copy never reach the original.
 */
package org.ralledor.html.deprecated;

import org.ralledor.html.elements.Composer;
import org.ralledor.html.elements.Element;
import org.ralledor.html.ext.Text;

/**
 * A page cut into static text and insert points, built by {@link TemplateComposer#build(Element)}.
 * Each page takes its own copy and fills the insert points by key; the sections are shared and
 * never change.
 */
public class Template {
	private final Section[] sections;
	private final ElementMap elements = new ElementMap();

	Template(Section[] sections) {
		this.sections = sections;
	}

	/**
	 * Same sections, with a separate copy of the elements filled in so far.
	 */
	public Template copy() {
		Template copy = new Template(sections);
		// putAll copies the entries, not the elements, so an element filled before copying is the
		// same object in both templates.
		copy.elements.putAll(elements);
		return copy;
	}

	/**
	 * Sets what is written at the insert point of the key, replacing an earlier fill. An element is
	 * written as it is, anything else as its text, unescaped.
	 */
	public void fill(String key, Object value) {
		elements.put(key, value instanceof Element ? (Element) value : new Text(value));
	}

	public void compose(Composer composer) throws Throwable {
		// Sections are written in array order, so the output follows the order in which the page
		// was cut.
		for (Section section : sections) {
			section.write(composer, elements);
		}
	}
}
