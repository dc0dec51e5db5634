/*
 * Builds a Bootstrap alert div with a role of alert, an optional color class and an optional close
 * button that Bootstrap's script acts on.
 */
package org.ralledor.html.bootstrap4;

import org.ralledor.html.bootstrap4.classes.StyleColor;

/**
 * A Bootstrap alert box: <div class="alert alert-COLOR" role="alert">.
 */
public class Alert extends StyleComponent<Alert> {

	public Alert() {
		super("div", "alert");
		attr("role", "alert");
	}

	public Alert color(StyleColor color) {
		// With a color that prints as danger, this adds the class alert-danger.
		return addClass("alert-" + color);
	}

	/**
	 * Adds a close button at this point of the content, which removes the alert when clicked.
	 */
	public Alert dismissible() {
		// The fade and show classes keep the alert visible while letting it fade out when
		// dismissed.
		addClass("alert-dismissible fade show");
		return addInner("<button type=\"button\" class=\"close\" data-dismiss=\"alert\" aria-label=\"Close\">"
				+ "<span aria-hidden=\"true\">&times;</span></button>");
	}
}
