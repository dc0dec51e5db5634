/*
 * Builds the head tag by appending children. Title, link and script entries go into the same child
 * list as any other addInner call, so they are written in call order.
 */
package org.ralledor.html.ext;

import org.ralledor.html.elements.TagElement;
import org.ralledor.html.enums.link_rel;
import org.ralledor.html.tags.link;
import org.ralledor.html.tags.script;

/**
 * The head element of a page: its title, style sheets and scripts, and any other children, written in the
 * order they were added.
 */
public class Head extends TagElement<Head> {

	public Head() {
		super("head");
	}

	/**
	 * Adds the page's title element; the text is escaped, since it is plain text and not markup.
	 */
	@Override
	public Head title(String title) {
		// Adds the title tag as unescaped text, with only the title itself escaped: title("A & B")
		// gives <title>A &amp; B</title>. Overriding the attribute setter means no title attribute
		// is ever set on head.
		return addInner("<title>" + HtmlUtils.toHtmlText(title) + "</title>");
	}

	/**
	 * Adds a link to the style sheet at the URL.
	 */
	public Head includeCss(String href) {
		// The href is written as the attribute value, quoted with the composer's mark and not
		// otherwise escaped.
		return addInner(new link().rel(link_rel.stylesheet).href(href));
	}

	/**
	 * Adds a script element that loads the script at the URL; scripts run in the order they were added.
	 */
	public Head includeScript(String src) {
		return addInner(new script().src(src));
	}
}
