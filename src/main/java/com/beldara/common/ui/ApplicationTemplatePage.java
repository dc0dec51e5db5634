/*
 * Builds one shared page skeleton with insert points "head", "alert", "title" and "content", and
 * lets each subclass supply the side menu. getStaticTemplate keeps the built template in a static
 * field shared by all pages. When DEBUG is set, it rebuilds the template on every call. The
 * constructor then fills the head, content and title slots for this page. The "alert" slot is left
 * for other code to fill.
 */
package com.beldara.common.ui;

import org.ralledor.frameworks.ServerApplication;
import org.ralledor.html.attributes.Color;
import org.ralledor.html.attributes.Size;
import org.ralledor.html.attributes.Style;
import org.ralledor.html.attributes.display;
import org.ralledor.html.attributes.position;
import org.ralledor.html.attributes.text_align;
import org.ralledor.html.attributes.unit;
import org.ralledor.html.attributes.vertical_align;
import org.ralledor.html.deprecated.InsertKey;
import org.ralledor.html.deprecated.SideNavigationButtonMenu;
import org.ralledor.html.deprecated.Template;
import org.ralledor.html.deprecated.TemplateComposer;
import org.ralledor.html.deprecated.TemplatePage;
import org.ralledor.html.ext.BasicPage;
import org.ralledor.html.ext.Head;
import org.ralledor.html.tags.body;
import org.ralledor.html.tags.div;
import org.ralledor.services.Session;

public abstract class ApplicationTemplatePage extends TemplatePage {
	/**
	 * Called during each template build with the page head, after the shared includes are added,
	 * so the menu can add its own head entries. The returned menu goes into the body, and its
	 * buttonSpan goes into the top bar.
	 */
	protected abstract SideNavigationButtonMenu buildMenu(Head head) throws Throwable;

	/**
	 * Any Throwable, including one from buildMenu, is rethrown wrapped in a RuntimeException, so
	 * callers never see a checked exception.
	 */
	private Template buildTemplate() {
		try {
			BasicPage page = new BasicPage();
			page.head().includeCss("/resources/html/css/style.css");
			page.head().includeCss("/resources/html/jquery/jquery-ui.min.css");
			page.head().includeScript("/resources/html/jquery/jquery-1.9.1.min.js");
			page.head().includeScript("/resources/html/jquery/jquery-ui.min.js");
			page.head().includeScript("/resources/html/js/FormCommon.js");
			page.head().includeScript("/resources/html/js/dialogs.js");
			page.head().includeScript("/resources/html/js/remote.js");
			// This key comes after the shared CSS and scripts, so whatever fills "head" appears
			// after them in the page head.
			page.head().addInner(new InsertKey("head"));
			SideNavigationButtonMenu menu = buildMenu(page.head());

			// Body order is: menu, an empty "dialog" div, then a fixed top bar HEIGHT px tall
			// holding the menu button span, the "alert" key and a centered "title" key. Last comes
			// a spacer div of the same height, so that content after it starts below the bar. The
			// bar font is 70% of HEIGHT, cut to an int: 48 * 0.7 = 33.6, giving 33 px.
			page.body().style("margin-left:4px;margin-right:4px;");
			((body) page.body().addInner(menu).addInner(new div().id("dialog"))
					.addInner(((div) new div().style(new Style().top(new Size(0, unit.px)).left(new Size(0, unit.px))
							.margin(new Size(0, unit.px)).padding(new Size(0, unit.px)).position(position.fixed)
							.display(display.inline).z_index(100).background_color(new Color("#abf"))
							.font_size(new Size((int) (HEIGHT * 0.7), unit.px)).width(new Size(100, unit.percent))
							.vertical_align(vertical_align.middle).color(new Color("#000"))
							.height(new Size(HEIGHT, unit.px))).addInner(menu.buttonSpan()).addInner(new InsertKey("alert")))
							.addInner(((div) new div().style(new Style().width(new Size(100, unit.percent))
									.padding_top(new Size(5, unit.px)).vertical_align(vertical_align.middle)
									.text_align(text_align.center))).addInner(new InsertKey("title")))))
					.addInner(new div().style(new Style().height(new Size(HEIGHT, unit.px))
							.width(new Size(100, unit.percent))));
			// Added last, so page content follows the spacer.
			page.body().addInner(new InsertKey("content"));
			return TemplateComposer.build(page);
		} catch (Throwable t) {
			throw new RuntimeException(t);
		}
	}

	/**
	 * Fills the template slots with this page's head(), content() and title values.
	 */
	public ApplicationTemplatePage(String title, ServerApplication serverApplication, Session session) {
		Template template = getTemplate();
		template.fill("head", head());
		template.fill("content", content());
		template.fill("title", title);
		// DEBUG is static, so the last constructed page sets it for every page.
		DEBUG = serverApplication.isTest();
	}

	@Override
	protected Template getStaticTemplate() {
		// In DEBUG mode each call builds a fresh template, so template changes take effect without
		// a restart.
		if (DEBUG)
			TEMPLATE = buildTemplate();
		// Otherwise the template is built once, lazily, and then reused.
		if (TEMPLATE == null)
			TEMPLATE = buildTemplate();
		return TEMPLATE;
	}

	/**
	 * Shared flag, set from the server application's test mode.
	 */
	protected static volatile boolean DEBUG = false;
	protected static volatile Template TEMPLATE;
	/**
	 * Height in px of the top bar and of its spacer; it also sets the bar font size.
	 */
	protected static int HEIGHT = 48;
}
