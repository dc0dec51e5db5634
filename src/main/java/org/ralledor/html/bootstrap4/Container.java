/*
 * Builds a Bootstrap container div whose class is chosen when the div is first written.
 */
package org.ralledor.html.bootstrap4;

import org.ralledor.html.elements.Composer;

/**
 * A Bootstrap layout container: <div class="container">, or <div class="container-fluid"> once fluid() is
 * called. The class is added when the container is first written, since the two must not be combined.
 */
public class Container extends StyleComponent<Container> {

	private boolean fluid;
	private boolean containerClassAdded;

	public Container() {
		super("div", null);
	}

	/**
	 * Full width at every screen size.
	 */
	public Container fluid() {
		fluid = true;
		return this;
	}

	@Override
	public void compose(Composer composer) throws Throwable {
		// The flag makes sure the class is added only once, even if the container is composed
		// again. A fluid() call made after the first compose no longer changes the class.
		if (!containerClassAdded) {
			addClass(fluid ? "container-fluid" : "container");
			containerClassAdded = true;
		}
		super.compose(composer);
	}
}
