/*
 * Level-one heading whose inline style centers its text; the caller adds the content.
 */
package com.beldara.common.ui;

import org.ralledor.html.attributes.Style;
import org.ralledor.html.attributes.text_align;
import org.ralledor.html.tags.h1;

public class h1_center extends h1 {
	public h1_center() {
		style(new Style().text_align(text_align.center));
	}
}
