/*
 * Script tag whose one setter of its own, src, writes the URL string through attr and returns the
 * element for chaining.
 */
package org.ralledor.html.tags;

import org.ralledor.html.elements.GlobalEventTagElement;

/**
 * The script tag: loads a script file with src, or holds script text as its children (written unescaped).
 */
public class script extends GlobalEventTagElement<script> {

	public script() {
		super("script");
	}

	public script src(String URL) {
		return attr("src", URL);
	}
}
