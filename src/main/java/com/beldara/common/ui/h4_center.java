/*
 * Level-four heading whose inline style centers its text; the caller adds the content.
 */
package com.beldara.common.ui;

import org.ralledor.html.attributes.Style;
import org.ralledor.html.attributes.text_align;
import org.ralledor.html.tags.h4;

public class h4_center extends h4 {
	public h4_center() {
		style(new Style().text_align(text_align.center));
	}
}
