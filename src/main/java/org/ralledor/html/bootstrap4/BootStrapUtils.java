/*
 * Supplies ready scripts for Bootstrap behaviour that is turned on by script.
 */
package org.ralledor.html.bootstrap4;

import org.ralledor.html.tags.script;

/**
 * Scripts for Bootstrap features that must be switched on by script.
 */
public class BootStrapUtils {

	/**
	 * A script that, once the page is loaded, turns on the tooltips of all elements with
	 * data-toggle="tooltip" (their title is shown as the tooltip).
	 */
	public static script readyToolTipScript() {
		// jQuery's $(function) runs the call once the document is ready, so elements written after
		// the script still get tooltips.
		return new script().addInner("$(function(){$('[data-toggle=\"tooltip\"]').tooltip();});");
	}
}
