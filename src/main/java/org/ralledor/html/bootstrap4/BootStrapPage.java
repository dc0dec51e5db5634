/*
 * Builds a page whose head sets UTF-8, sets the mobile viewport, and loads the Bootstrap
 * stylesheet and its scripts in the order they depend on.
 */
package org.ralledor.html.bootstrap4;

import org.ralledor.html.enums.character_set;
import org.ralledor.html.enums.name;
import org.ralledor.html.ext.BasicPage;
import org.ralledor.html.tags.meta;

/**
 * An html5 page with Bootstrap 4 and the scripts it needs (jQuery, Popper) included in its head.
 */
public class BootStrapPage extends BasicPage {

	public BootStrapPage() {
		// The charset meta is added first, so it comes before the other head content.
		head().addInner(new meta().charset(character_set.UTF_8));
		head().addInner(new meta().name(name.viewport).content("width=device-width, initial-scale=1, shrink-to-fit=no"));
		head().includeCss("https://maxcdn.bootstrapcdn.com/bootstrap/4.4.1/css/bootstrap.min.css");
		// Bootstrap's script needs jQuery and Popper loaded before it.
		head().includeScript("https://ajax.googleapis.com/ajax/libs/jquery/3.3.1/jquery.min.js");
		// Popper is loaded after jQuery and before Bootstrap's own script, which the line below
		// adds last.
		head().includeScript("https://cdnjs.cloudflare.com/ajax/libs/popper.js/1.14.3/umd/popper.min.js");
		head().includeScript("https://maxcdn.bootstrapcdn.com/bootstrap/4.4.1/js/bootstrap.min.js");
	}
}
