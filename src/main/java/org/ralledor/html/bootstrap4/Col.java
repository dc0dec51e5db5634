/*
 * Builds a grid column whose single class combines a device size with a column count.
 */
package org.ralledor.html.bootstrap4;

import org.ralledor.html.bootstrap4.classes.DeviceClass;

/**
 * A column of a Bootstrap grid row, spanning a number of the row's twelve columns from a device size up:
 * <div class="col-md-3">.
 */
public class Col extends StyleComponent<Col> {

	public Col(DeviceClass deviceClass, int columns) {
		super("div", null);
		// When the device class prints as md, Col(md, 3) gives the class col-md-3.
		addClass("col-" + deviceClass + "-" + columns);
	}
}
