/*
 * Four balance kinds, cash or points, each cashable or not, coded 0 to 3.
 */
package com.beldara.messaging.pos;

public enum CreditType {
	CashableCash((short) 0), NonCashableCash((short) 1), CashablePoints(
			(short) 2), NonCashablePoints((short) 3);

	private short value;

	CreditType(short value) {
		this.value = value;
	}

	public short getValue() {
		return value;
	}

	/**
	 * Unknown codes return null after scanning all constants.
	 */
	public static CreditType fromValue(short value) {
		for (CreditType type : CreditType.values()) {
			if (type.getValue() == value)
				return type;
		}
		return null;
	}

}
