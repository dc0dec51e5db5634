/*
 * Collects links under group names in a LinkedHashMap guarded by its own lock, so add can run on
 * any thread while toElement renders a consistent view. Groups appear in the order of their first
 * link, and links in the order they were added. Each link is kept as a path and label pair, and
 * both are escaped through HtmlUtils when rendered, not when added.
 */
package org.ralledor.frameworks;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.ralledor.html.ext.HtmlUtils;
import org.ralledor.html.tags.a;
import org.ralledor.html.tags.div;
import org.ralledor.html.tags.span;

/**
 * The menu of the operator pages: links grouped under headings, in the order they were added. Thread-safe.
 */
public class MenuBar {

	private final Map<String, List<String[]>> groups = new LinkedHashMap<String, List<String[]>>();

	/**
	 * Adds a link to path; the last name of menuPath is the link's text and the names before it, joined
	 * with " / ", its group (none when there is only one name).
	 */
	public void add(String path, String[] menuPath) {
		// Example: path /db with menuPath {"Data", "Tables", "List"} gives label List in group
		// Data / Tables; a null or empty menuPath uses the path as its label.
		String label = menuPath == null || menuPath.length == 0 ? path : menuPath[menuPath.length - 1];
		// Fewer than two names put the link in the group "", which toElement renders without a
		// heading.
		String group = menuPath == null || menuPath.length < 2 ? "" : String.join(" / ", Arrays.copyOf(menuPath, menuPath.length - 1));
		synchronized (groups) {
			groups.computeIfAbsent(group, g -> new ArrayList<String[]>()).add(new String[] { path, label });
		}
	}

	/**
	 * The menu as html: one div per group, its name and its links.
	 */
	div toElement() {
		div menu = new div().addClass("menuBar");
		synchronized (groups) {
			for (Map.Entry<String, List<String[]>> group : groups.entrySet()) {
				div groupElement = menu.returnAddInner(new div().addClass("menuGroup"));
				if (!group.getKey().isEmpty()) {
					groupElement.addInner(new span().addClass("menuGroupName").addInner(HtmlUtils.toHtmlText(group.getKey())));
				}
				for (String[] link : group.getValue()) {
					// A space before each link keeps adjacent links apart in the rendered text.
					groupElement.addInner(" ");
					groupElement.addInner(new a().attr("href", HtmlUtils.toHtmlText(link[0])).addInner(HtmlUtils.toHtmlText(link[1])));
				}
			}
		}
		return menu;
	}

}
