/*
 * Level-six heading whose inline style centers its text; the caller adds the content.
 */
package com.beldara.common.ui;

import org.ralledor.html.attributes.Style;
import org.ralledor.html.attributes.text_align;
import org.ralledor.html.tags.h6;

public class h6_center extends h6 {
	public h6_center() {
		style(new Style().text_align(text_align.center));
	}
}
