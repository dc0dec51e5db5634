/*
 * A container-fluid div that appends one Row per add call, so the pairs appear in call order. Both
 * columns use the device class given once in the constructor. The value's width is derived from
 * the name's, so the two always total twelve.
 */
package org.ralledor.html.bootstrap4.ext;

import org.ralledor.html.bootstrap4.Col;
import org.ralledor.html.bootstrap4.Row;
import org.ralledor.html.bootstrap4.StyleComponent;
import org.ralledor.html.bootstrap4.classes.DeviceClass;

/**
 * Name and value pairs, one per grid row: the name takes the given number of the row's twelve columns
 * from the device class up, the value the rest.
 */
public class NameValueContainer extends StyleComponent<NameValueContainer> {

	private final DeviceClass deviceClass;
	private final int nameColumns;

	public NameValueContainer(DeviceClass deviceClass, int nameColumns) {
		super("div", "container-fluid");
		this.deviceClass = deviceClass;
		this.nameColumns = nameColumns;
	}

	/**
	 * The name and the value are written as markup, unescaped; a null value writes an empty value.
	 */
	public NameValueContainer add(String name, Object value) {
		Row row = returnAddInner(new Row());
		row.addInner(new Col(deviceClass, nameColumns).addClass("font-weight-bold").addInner(name));
		// With nameColumns 4, the value column gets 12 - 4 = 8.
		row.addInner(new Col(deviceClass, 12 - nameColumns).addInner(value));
		return this;
	}
}
