/*
 * Builds the whole page shell in its constructor. The title and a fixed inline style go into the
 * head. The body then gets the rendered menu, the escaped title as a heading and an empty content
 * div, in that order. The menu is rendered only here, so links added to the MenuBar later do not
 * appear on a page already built.
 */
package org.ralledor.frameworks;

import org.ralledor.html.ext.BasicPage;
import org.ralledor.html.ext.HtmlUtils;
import org.ralledor.html.tags.div;
import org.ralledor.html.tags.h1;

/**
 * A page of the operator transport: the title, the menu bar and a content area that handlers fill. head()
 * (inherited) takes the page's scripts and style sheets.
 */
public class OperatorPage extends BasicPage {

	private static final String STYLE = "<style>body{font-family:sans-serif;margin:0.5em}"
			+ ".menuBar{background:#abf;padding:0.3em}.menuGroup{display:inline-block;margin-right:2em}"
			+ ".menuGroupName{font-weight:bold;margin-right:0.3em}</style>";

	private final div content;

	OperatorPage(String title, MenuBar menuBar) {
		head().title(title);
		head().addInner(STYLE);
		body().addInner(menuBar.toElement());
		body().addInner(new h1().addInner(HtmlUtils.toHtmlText(title)));
		this.content = body().returnAddInner(new div().addClass("content"));
	}

	/**
	 * The container for the page's content.
	 */
	public div content() {
		return content;
	}

}
