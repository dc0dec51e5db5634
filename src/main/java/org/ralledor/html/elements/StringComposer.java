/*
 * Composer that writes its output into a StringBuilder, by default a new one with double quotation
 * marks; passing a builder lets the caller read the text.
 */
package org.ralledor.html.elements;

public class StringComposer extends Composer {

	private final StringBuilder sb;

	public StringComposer() {
		this(QuotationMark.DOUBLE);
	}

	public StringComposer(QuotationMark quotationMark) {
		this(quotationMark,new StringBuilder());
	}

	public StringComposer(QuotationMark quotationMark, StringBuilder sb) {
		super(quotationMark);
		this.sb = sb;
	}
	@Override
	public StringBuilder getStringBuilder() {
		return sb;
	}
}
