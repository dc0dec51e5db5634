/*
 * A page whose output is its template, composed under the page's quotation mark, which is DOUBLE
 * unless set otherwise; head and content hand callers a Head and a div.
 */
package org.ralledor.html.deprecated;

import org.ralledor.html.elements.Composer;
import org.ralledor.html.elements.Element;
import org.ralledor.html.elements.InnerElement;
import org.ralledor.html.elements.QuotationMark;
import org.ralledor.html.ext.Head;
import org.ralledor.html.tags.div;

/**
 * Context for page templates. 
 * <ul>
 * <li>Functions for inserting content into the page</li>
 * </ul>
 */
public abstract class TemplatePage extends Element {
	private final Template template;
	private final Head head;
	private final InnerElement<?> content = new div();
	private QuotationMark quotationMark;
	
	protected abstract Template getStaticTemplate();
	
	public TemplatePage() {
		head = new Head();
		// getStaticTemplate is called from this constructor, before subclass fields are
		// initialized, so it must not rely on them.
		template = getStaticTemplate().copy();
		quotationMark = QuotationMark.DOUBLE;
	}
	
	public Template getTemplate() {
		return template;
	}
	
	public InnerElement<?> content() {
		return content;
	}

	public Head head() {
		return head;
	}

	public void compose(Composer composer) throws Throwable {
		composer.pushQuotationMark(quotationMark);
		try {
			template.compose(composer);
		} finally {
			composer.popQuotationMark();
		}
	}
	
	public void setQuotationMark(QuotationMark quotationMark) {
		this.quotationMark = quotationMark;
	}
}
