/*
 * Builds a btn btn-secondary button that Bootstrap's modal script reads through data-dismiss. Its
 * type button keeps it from submitting a form.
 */
package org.ralledor.html.bootstrap4;

/**
 * A secondary button that dismisses the modal it sits in, such as a CANCEL button.
 */
public class ModalCloseButton extends StyleComponent<ModalCloseButton> {

	/**
	 * The label is written as markup, unescaped.
	 */
	public ModalCloseButton(String label) {
		super("button", "btn");
		addClass("btn-secondary");
		attr("type", "button");
		attr("data-dismiss", "modal");
		addInner(label);
	}
}
