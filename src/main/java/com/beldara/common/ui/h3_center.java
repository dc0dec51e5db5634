/*
 * Level-three heading whose inline style centers its text; the caller adds the content.
 */
package com.beldara.common.ui;

import org.ralledor.html.attributes.Style;
import org.ralledor.html.attributes.text_align;
import org.ralledor.html.tags.h3;

public class h3_center extends h3 {
	public h3_center() {
		style(new Style().text_align(text_align.center));
	}
}
