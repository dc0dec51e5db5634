/*
 * Trigger values; toString returns the stored text, and combined constants join words with spaces,
 * e.g. click_hover_focus gives "click hover focus".
 */
package org.ralledor.html.bootstrap4.classes;

public enum Trigger {
	click("click"), hover("hover"), focus("focus"), manual("manual"), click_hover(
			"click hover"), click_focus("click focus"), hover_focus("hover focus"), click_hover_focus(
					"click hover focus");

	private String value;

	private Trigger(String string) {
		value = string;
	}

	@Override
	public String toString() {
		return this.value;
	}

}
