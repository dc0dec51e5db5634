/*
 * Player account statuses with short codes 0 to 4 and display labels.
 */
package com.beldara.messaging.pos;

public enum PlayerState {
	Active((short) 0, "Active"), 
	Inactive((short) 1, "Inactive"), 
	Banned(
			(short) 2, "Banned"), SelfBanned((short) 3, "Self Banned"),	
	UnderInvestigation(
			(short) 4, "Under Investigation");

	private short value;
	/**
	 * Display label, distinct from Enum.name(), which returns the constant identifier.
	 */
	private String name;

	PlayerState(short value, String name) {
		this.value = value;
		this.name = name;
	}

	public short getValue() {
		return value;
	}

	/**
	 * Returns null for any code outside 0 to 4.
	 */
	public static PlayerState fromValue(short value) {
		for (PlayerState type : PlayerState.values()) {
			if (type.getValue() == value)
				return type;
		}
		return null;
	}
	
	public String getName() {
		return name;
	}
	
}
