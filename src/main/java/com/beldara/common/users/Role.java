/*
 * Lists user roles, each tied to a short code from 0 to 7; fromValue maps a code back to its role.
 */
package com.beldara.common.users;

public enum Role {
	Administrator((short) 0x0), Cashier((short) 0x1), Manager((short) 0x2), Distributor((short) 0x3),
	Validated((short) 0x4), Operator((short) 0x5), Technician((short) 0x6), Clerk((short) 0x7);
	private short value;

	private Role(short value) {
		this.value = value;
	}

	public short getValue() {
		return value;
	}

	/**
	 * Linear search over the constants; an unknown code returns null.
	 */
	public static Role fromValue(short value) {
		for (Role type : values())
			if (type.getValue() == value)
				return type;
		return null;
	}
}
