/*
 * Maps each role to a fixed short code from 0 to 6 and back; fromValue scans all constants and
 * returns null for a code no role has, such as 7.
 */
package com.beldara.lgs.commands;

public enum Role {
	Administrator((short) 0),
	Cashier((short) 1),
	Manager((short) 2),
	Distributor((short) 3),
	Validated((short) 4),
	Operator((short) 5),
	Technician((short) 6);
	private short value;

	private Role(short value) {
		this.value = value;
	}

	public short getValue() {
		return this.value;
	}

	public static Role fromValue(short value) {
		for (Role type : Role.values())
			if (type.getValue() == value)
				return type;
		return null;
	}
}
