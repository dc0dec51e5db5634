/*
 * Keeps an ordered list of children and composes each one in insertion order through the composer.
 * addInner wraps anything that is not an element in a Text and returns this element for chaining.
 * returnAddInner returns the child instead, so the child can be built up after it is added.
 */
package org.ralledor.html.elements;

import java.util.ArrayList;

import org.ralledor.html.ext.Text;

/**
 * Holds child elements and writes them in the order they were added. Unchecked casts are sound only when
 * each subclass passes itself as ELEMENT.
 */
@SuppressWarnings("unchecked")
public class InnerElement<ELEMENT extends InnerElement<ELEMENT>> extends Element {

	private final ArrayList<Element> inners = new ArrayList<Element>();

	/**
	 * An element is added as it is; anything else is written as its text, unescaped (null writes nothing).
	 */
	public ELEMENT addInner(Object inner) {
		inners.add(inner instanceof Element ? (Element) inner : new Text(inner));
		return (ELEMENT) this;
	}

	/**
	 * Adds the child and returns it, so calls on the child can follow.
	 */
	public <T extends Element> T returnAddInner(T inner) {
		// Nothing is copied, and the child is composed only at write time, so changes made to it
		// after adding still appear.
		inners.add(inner);
		return inner;
	}

	@Override
	public void compose(Composer composer) throws Throwable {
		for (Element inner : inners) {
			composer.compose(inner);
		}
	}
}
