package com.beldara.common.ui;

import org.ralledor.html.bootstrap4.BootStrapPage;
import org.ralledor.html.bootstrap4.Footer;
import org.ralledor.html.bootstrap4.Item;
import org.ralledor.html.bootstrap4.classes.Justify;
import org.ralledor.html.bootstrap4.classes.StyleColor;
import org.ralledor.html.tags.body;

public class PageFooter extends Footer {

	/**
	 * Fixed 40px footer. The body gets an equal bottom margin so its last content is not hidden
	 * behind the footer. Keep both numbers the same.
	 */
	public PageFooter(BootStrapPage page, String text) {
		style("position:fixed;height:40px;bottom:0;width:100%;line-height:36px;").bg(StyleColor.light)
				.text(StyleColor.dark);
		d_flex().justify_content(Justify.between);
		page.body().addInner(this);
		page.body().style("margin-bottom:40px;");
		addInner(new Item().mx(2).addInner(text));
	}

	/**
	 * Same footer for a plain body, with the horizontal padding on the footer instead of on the
	 * item. The caller adds it to the body once it is filled.
	 */
	public PageFooter(body body, String text) {
		style("position:fixed;height:40px;bottom:0;width:100%;line-height:36px;").bg(StyleColor.light)
				.text(StyleColor.dark);
		d_flex().justify_content(Justify.between).px(2);
		body.style("margin-bottom:40px;");
		addInner(new Item().addInner(text));
	}

}
