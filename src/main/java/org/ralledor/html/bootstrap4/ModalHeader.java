/*
 * A div of class modal-header with no content of its own, so the title and close mark must be
 * added to it.
 */
package org.ralledor.html.bootstrap4;

/**
 * The header of a modal (ModalDocument.header()), holding the title and a ModalClose.
 */
public class ModalHeader extends StyleComponent<ModalHeader> {

	public ModalHeader() {
		super("div", "modal-header");
	}
}
