/*
 * Enumerates transaction kinds, each bound to a short code so it can be converted to and from a
 * number.
 */
package com.beldara.messaging.pos;

public enum TransactionType {
	Deposit((short)0),
	Withdrawal((short)1),
	VoidedDeposit((short)2),
	VoidedWithdrawal((short)3),
	VoidPreviousDeposit((short)4),
	VoidPreviousWithdrawal((short)5),
	RedeemPoints((short)6),
	DeletedDeposit((short)7),
	TransferCashableCashToNonCashableCash((short)8),
	HandPay((short)9);
	
	TransactionType(short value) {
		this.value = value;
	}
	public short getValue() {
		return value;
	}
	/**
	 * Scans the constants in order; an unknown code such as 10 returns null instead of throwing.
	 */
	public static TransactionType fromValue(short value) {
		for( TransactionType e : values())
			if(e.getValue()==value)
				return e;
		return null;
	}
	private short value;
}
