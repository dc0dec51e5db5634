/*
 * Level-two heading whose inline style centers its text; the caller adds the content.
 */
package com.beldara.common.ui;

import org.ralledor.html.attributes.Style;
import org.ralledor.html.attributes.text_align;
import org.ralledor.html.tags.h2;

public class h2_center extends h2 {
	public h2_center() {
		style(new Style().text_align(text_align.center));
	}
}
