/*
 * Span holding the given text as its only content.
 */
package com.beldara.common.ui;

import org.ralledor.html.tags.span;

public class span_text extends span {
	public span_text(String text)
	{
		addInner(text);
	}
}
