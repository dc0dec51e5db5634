package org.ralledor.html.bootstrap4.classes;

/**
 * This enumeration contains the sizes of devices that can be addressed
 * individually
 */
public enum DeviceClass {
	/**
	 * Constants print by name; same four sizes as Responsiveness, smallest first.
	 */
	sm, md, lg, xl
}
