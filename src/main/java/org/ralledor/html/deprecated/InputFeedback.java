package org.ralledor.html.deprecated;

/**
 * Parameters used for web-form input feedback visualization.
 */
public class InputFeedback {
	public final String id;
	public final String text;

	/**
	 * Immutable pair; either field may be null.
	 */
	public InputFeedback(String id, String text) {
		super();
		this.id = id;
		this.text = text;
	}

}
