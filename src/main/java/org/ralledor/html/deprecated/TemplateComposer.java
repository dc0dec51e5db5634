/*
 * Composes an element into a Template, splitting output at each insert key into a static section
 * for the text written so far and an insert section for the key.
 */
package org.ralledor.html.deprecated;

import java.io.IOException;
import java.util.ArrayList;

import org.ralledor.html.elements.Composer;
import org.ralledor.html.elements.Element;
import org.ralledor.html.elements.QuotationMark;

public class TemplateComposer extends Composer{

	private final ArrayList<Section> sections = new ArrayList<Section>();
	private StringBuilder sb;
	
	public TemplateComposer() {
		this(QuotationMark.DOUBLE);
	}

	public TemplateComposer(QuotationMark quotationMark) {
		super(quotationMark);
	}

	/**
	 * Needs sb, so it only works while compose_ runs; two keys in a row leave an empty static
	 * section between them.
	 */
	public void processInsertKey(InsertKey insertKey) throws IOException {
		this.sections.add(new StaticSection(sb.toString()));
		this.sections.add(new InsertSection(insertKey.getKey()));
		this.sb = new StringBuilder();
	}

	private Template compose_(Element element) throws Throwable {
		this.sb = new StringBuilder();
		element.compose(this);
		// Trailing text is kept only if non-empty.
		if (sb.length() > 0) this.sections.add(new StaticSection(sb.toString()));
		return new Template(this.sections.toArray(new Section[this.sections.size()]));
	}
	
	@Override
	public StringBuilder getStringBuilder() {
		return sb;
	}
	
	/**
	 * A new composer per call keeps sections from piling up.
	 */
	public static Template build(Element element) throws Throwable {
		return new TemplateComposer().compose_(element);
	}
}
