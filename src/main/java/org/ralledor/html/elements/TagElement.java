/*
 * Writes one HTML tag in this order: the class attribute built from the collected class names,
 * then the other attributes in the order first set, each quoted with the composer's current mark,
 * then the children and the end tag unless the tag is void. Attributes live in an
 * insertion-ordered map, so setting one again keeps its place but replaces its value, while style
 * appends. All tags share one id counter, so generated ids are unique within the running program.
 */
package org.ralledor.html.elements;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import org.ralledor.html.attributes.Style;

/**
 * A named tag with attributes, CSS classes and children. Attribute values are written with
 * String.valueOf, in the order first set; a void tag such as br or input has no children and no end tag.
 * Unchecked casts are sound only when each subclass passes itself as ELEMENT.
 */
@SuppressWarnings("unchecked")
public class TagElement<ELEMENT extends TagElement<ELEMENT>> extends InnerElement<ELEMENT> {

	/**
	 * Names are compared exactly, so a tag given in upper case is not treated as void.
	 */
	private static final Set<String> VOID_TAGS = Set.of("area", "base", "br", "col", "embed", "hr", "img", "input",
			"link", "meta", "source", "track", "wbr");
	/**
	 * Shared by all tags and threads. incrementAndGet starting from 0 makes the first generated id
	 * id1.
	 */
	private static final AtomicLong NEXT_ID = new AtomicLong();

	private final String tag;
	private final Map<String, Object> attributes = new LinkedHashMap<String, Object>();
	private final StringBuilder classes = new StringBuilder();

	public TagElement(String tag) {
		this.tag = tag;
	}

	public ELEMENT attr(String name, Object value) {
		attributes.put(name, value);
		return (ELEMENT) this;
	}

	/**
	 * A boolean attribute, written as its name alone.
	 */
	public ELEMENT attr(String name) {
		// A null value marks the attribute as boolean, so compose writes only its name, for
		// example disabled, with no value.
		return attr(name, null);
	}

	/**
	 * Adds one or more space separated class names to the class attribute.
	 */
	public ELEMENT addClass(String cssClass) {
		if (classes.length() > 0) {
			classes.append(' ');
		}
		classes.append(cssClass);
		return (ELEMENT) this;
	}

	public ELEMENT id(String id) {
		return attr("id", id);
	}

	/**
	 * The id, first set to a new unique one when there is none.
	 */
	public String id() {
		Object id = attributes.get("id");
		if (id == null) {
			// The id is stored, so the tag writes it and later calls return the same id. Scripts
			// that look the element up by id, such as the side menu's, depend on this.
			id = "id" + NEXT_ID.incrementAndGet();
			attributes.put("id", id);
		}
		return id.toString();
	}

	/**
	 * Adds CSS declarations to the style attribute.
	 */
	public ELEMENT style(String style) {
		Object previous = attributes.get("style");
		// For example, style("a:1") followed by style("b:2") gives a:1;b:2. A direct attr("style",
		// ...) call replaces everything collected so far.
		return attr("style", previous == null ? style : previous + ";" + style);
	}

	public ELEMENT style(Style style) {
		return style(style.toString());
	}

	public ELEMENT title(String title) {
		return attr("title", title);
	}

	@Override
	public void compose(Composer composer) throws Throwable {
		QuotationMark quotationMark = composer.getQuotationMark();
		StringBuilder sb = composer.getStringBuilder();
		sb.append('<').append(tag);
		if (classes.length() > 0) {
			// Class names are kept outside the attribute map and are always written before the
			// other attributes.
			sb.append(" class=").append(quotationMark.quote(classes.toString()));
		}
		for (Map.Entry<String, Object> attribute : attributes.entrySet()) {
			sb.append(' ').append(attribute.getKey());
			if (attribute.getValue() != null) {
				// Values go through String.valueOf and then quote, which replaces only the
				// quotation mark. Any other markup characters in the value are written as they
				// are.
				sb.append('=').append(quotationMark.quote(String.valueOf(attribute.getValue())));
			}
		}
		sb.append('>');
		// Void tags stop after the start tag, so any children added to them are dropped without
		// notice.
		if (VOID_TAGS.contains(tag)) {
			return;
		}
		super.compose(composer);
		// The end tag is written after the children, so the nesting of the output matches the
		// tree.
		composer.getStringBuilder().append("</").append(tag).append('>');
	}
}
