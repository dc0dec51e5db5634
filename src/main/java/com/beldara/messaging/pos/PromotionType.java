/*
 * Promotion kinds with explicit short codes 0 to 5, mapped both ways.
 */
package com.beldara.messaging.pos;

public enum PromotionType {
	CreatePIN((short) 0), DepositBonus((short) 1), BounceBack((short) 2), MatchPlay(
			(short) 3), DailyAward((short) 4), JoinUsAward((short) 5);

	private short value;

	PromotionType(short value) {
		this.value = value;
	}

	public short getValue() {
		return value;
	}

	/**
	 * Scans every constant; an unknown code such as 6 yields null rather than throwing.
	 */
	public static PromotionType fromValue(short value) {
		for (PromotionType type : PromotionType.values()) {
			if (type.getValue() == value)
				return type;
		}
		return null;
	}
}
