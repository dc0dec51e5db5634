/*
 * Appends the doctype declaration straight to the builder. The type text is written without
 * escaping or quotes, and the composer's quotation mark is not used.
 */
package org.ralledor.html.ext;

import org.ralledor.html.elements.Composer;
import org.ralledor.html.elements.Element;

/**
 * The document type declaration: DocType("html") writes &lt;!DOCTYPE html&gt;.
 */
public class DocType extends Element {

	private final String type;

	public DocType(String type) {
		this.type = type;
	}

	@Override
	public void compose(Composer composer) throws Throwable {
		composer.getStringBuilder().append("<!DOCTYPE ").append(type).append('>');
	}
}
