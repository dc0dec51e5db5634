/*
 * Base for writers that collect HTML text. Elements compose themselves into getStringBuilder, and
 * TagElement reads the current quotation mark for each tag it writes. The constructor pushes the
 * base mark, so a mark is always on top as long as pushes and pops stay paired.
 */
package org.ralledor.html.elements;

import java.util.ArrayDeque;

/**
 * Writes elements into the builder that getStringBuilder returns at the moment of writing. Attribute values
 * are quoted with the quotation mark on top of a stack, which pages may push and pop.
 */
public abstract class Composer {

	private final ArrayDeque<QuotationMark> quotationMarks = new ArrayDeque<QuotationMark>();

	protected Composer(QuotationMark quotationMark) {
		quotationMarks.push(quotationMark);
	}

	public abstract StringBuilder getStringBuilder();

	public void compose(Element element) throws Throwable {
		// The element decides how it writes itself, with this composer as the target.
		element.compose(this);
	}

	public void pushQuotationMark(QuotationMark quotationMark) {
		quotationMarks.push(quotationMark);
	}

	public void popQuotationMark() {
		// Popping the constructor's mark leaves getQuotationMark returning null; popping an empty
		// stack throws NoSuchElementException.
		quotationMarks.pop();
	}

	public QuotationMark getQuotationMark() {
		return quotationMarks.peek();
	}
}
