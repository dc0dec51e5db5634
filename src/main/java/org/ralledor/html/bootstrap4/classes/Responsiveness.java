package org.ralledor.html.bootstrap4.classes;

/**
 * This enum defines the different possibilities of graphical responsiveness
 */
public enum Responsiveness {
	/**
	 * Constants print by name; same four sizes as DeviceClass.
	 */
	sm, md, lg, xl;
}
