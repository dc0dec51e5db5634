/*
 * Pairs a fixed, hidden div with a separate span whose inline onclick script shows and hides it.
 * The constructor gives the div its id before building the button's script, so the two stay linked
 * wherever the page places them.
 */
package org.ralledor.html.deprecated;

import org.ralledor.html.elements.GlobalEventTagElement;
import org.ralledor.html.tags.span;

/**
 * A side navigation panel, hidden until its button is clicked. Menu entries are added with addInner;
 * the page places the panel in the body and {@link #buttonSpan()} in its top bar. Clicking the button
 * shows the panel at the left edge just below the button, and clicking it again hides it.
 */
public class SideNavigationButtonMenu extends GlobalEventTagElement<SideNavigationButtonMenu> {
	private final span buttonSpan = new span();

	public SideNavigationButtonMenu() {
		super("div");
		style("display:none;position:fixed;left:0;z-index:101;overflow-y:auto;box-sizing:border-box;"
				+ "padding:4px;background-color:#fff;border:1px solid #abf");
		// id() assigns a unique id when none is set. It has to run before the onclick text is
		// built, because the script finds the panel by this id.
		String id = id();
		buttonSpan.style("cursor:pointer;padding:0 8px");
		buttonSpan.title("Menu");
		// Each click measures the button's bottom edge, places the panel there and caps its height
		// at the rest of the window, so overflow-y scrolls a long menu. The display value flips
		// between block and none, and the first click finds none from the inline style.
		buttonSpan.onclick("var m=document.getElementById('" + id + "');"
				+ "var b=this.getBoundingClientRect().bottom;"
				+ "m.style.top=b+'px';m.style.maxHeight=(window.innerHeight-b)+'px';"
				+ "m.style.display=m.style.display=='block'?'none':'block';");
		// A menu symbol (three bars), written as markup.
		buttonSpan.addInner("&#9776;");
	}

	/**
	 * The button that shows and hides the panel; the same span on every call.
	 */
	public span buttonSpan() {
		return buttonSpan;
	}
}
