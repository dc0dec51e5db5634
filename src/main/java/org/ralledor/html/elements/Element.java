/*
 * Root of the element tree. Each subclass appends its own HTML to a composer, and toHtml runs that
 * against a fresh StringComposer to return the text.
 */
package org.ralledor.html.elements;

/**
 * Anything that can be written as HTML.
 */
public abstract class Element {

	/**
	 * Base path of the third-party files (scripts, style sheets) that components include by themselves.
	 */
	public static String HREF_LOCAL_DIRECTORY = "";

	public abstract void compose(Composer composer) throws Throwable;

	/**
	 * The element written with double quotation marks.
	 */
	public String toHtml() throws Throwable {
		// Each call makes a new composer, so repeated toHtml calls never share output.
		StringComposer composer = new StringComposer();
		compose(composer);
		return composer.getStringBuilder().toString();
	}
}
