/*
 * Lists user actions, each tied to a short code from 0 to 5; fromValue maps a code back to its
 * action.
 */
package com.beldara.common.users;

public enum Action {
	Clear_BillAcceptor_Meters((short) 0x0), Clear_BillAcceptor_Incomplete_Transaction((short) 0x1),
	Clear_Session_Ticket((short) 0x2), Issue_Session_Ticket((short) 0x3), Reset_Ticket((short) 0x4),
	Reissue_Ticket((short) 0x5);

	private short value;

	private Action(short value) {
		this.value = value;
	}

	public short getValue() {
		return value;
	}

	/**
	 * Scans the constants in declaration order; any code without a match returns null.
	 */
	public static Action fromValue(short value) {
		for (Action type : values())
			if (type.getValue() == value)
				return type;
		return null;
	}
}
