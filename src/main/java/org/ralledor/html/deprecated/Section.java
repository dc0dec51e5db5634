package org.ralledor.html.deprecated;

import org.ralledor.html.elements.Composer;

/**
 * uses a composer to write parts of the {@link Template}
 */
abstract class Section {
	
	/**
	 * Writes this section's part of a template, using elements looked up from the map.
	 */
	public abstract void write(Composer composer, ElementMap elements) throws Throwable;

}
