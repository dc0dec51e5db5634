/*
 * Builds a close button for Bootstrap's modal script. The mark sits in an aria-hidden span, so
 * screen readers announce the aria-label instead.
 */
package org.ralledor.html.bootstrap4;

import org.ralledor.html.tags.span;

/**
 * The close mark of a modal's header: a button of class close that dismisses the modal it sits in.
 */
public class ModalClose extends StyleComponent<ModalClose> {

	/**
	 * The mark is written as markup, unescaped, such as "x" or "&amp;times;".
	 */
	public ModalClose(String mark) {
		super("button", "close");
		attr("type", "button");
		attr("data-dismiss", "modal");
		attr("aria-label", "Close");
		addInner(new span().attr("aria-hidden", "true").addInner(mark));
	}
}
