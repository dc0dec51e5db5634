/*
 * Drawer movement kinds with explicit short codes 0 to 4, mapped both ways.
 */
package com.beldara.messaging.pos;

public enum CashDrawerTransactionType {
	Deposit((short) 0), Withdrawal((short) 1), Fill((short) 2), Bleed((short) 3), HandPay(
			(short) 4);

	private short value;

	CashDrawerTransactionType(short value) {
		this.value = value;
	}

	public short getValue() {
		return value;
	}

	/**
	 * Linear scan of values(); an unmatched code such as 5 returns null, so callers must
	 * null-check.
	 */
	public static CashDrawerTransactionType fromValue(short value) {
		for (CashDrawerTransactionType type : CashDrawerTransactionType
				.values()) {
			if (type.getValue() == value)
				return type;
		}
		return null;
	}
}
