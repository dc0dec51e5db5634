/*
 * Enumerates the base set and five free-spin sets with short codes; fromValue returns null for any
 * code outside 0 through 5.
 */
package com.beldara.slot;

public enum SetType {
	BASE((short)0),
	FREESPIN1((short)1),
	FREESPIN2((short)2),
	FREESPIN3((short)3),
	FREESPIN4((short)4),
	FREESPIN5((short)5);
	
	SetType(short value) {
		this.value = value;
	}
	public short getValue() {
		return value;
	}
	public static SetType fromValue(short value) {
		for( SetType e : values())
			if(e.getValue()==value)
				return e;
		return null;
	}
	private short value;
}
