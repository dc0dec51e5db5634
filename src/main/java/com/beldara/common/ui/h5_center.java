/*
 * Level-five heading whose inline style centers its text; the caller adds the content.
 */
package com.beldara.common.ui;

import org.ralledor.html.attributes.Style;
import org.ralledor.html.attributes.text_align;
import org.ralledor.html.tags.h5;

public class h5_center extends h5 {
	public h5_center() {
		style(new Style().text_align(text_align.center));
	}
}
