/*
 * Maps entity states to fixed short codes 0 to 16, each equal to its constant's ordinal. fromValue
 * scans the constants in order and returns null for any code outside that range, such as 17 or -1.
 */
package com.beldara.common.tp.net;

public enum EntityStatus
{
	ACTIVE((short) 0), 
	RETIRED((short) 1), 
	OFFLINE((short) 2),

	NEW((short) 3), 
	PENDING((short) 4), 
	BEGIN((short) 5), 
	ERROR((short) 6), 
	ACKNOWLEDGED((short) 7), 
	INCOMPLETE((short) 8), 
	CANCELLED((short) 9), 
	END((short) 10),
	DISABLED((short) 11), 
	CLEARED((short) 12),

	PAID((short) 13),
	ABANDONED((short) 14),
	REFUNDED((short) 15),
	VOIDED((short) 16);

	private short value;

	private EntityStatus(short value)
	{
		this.value = value;
	}

	public short getValue()
	{
		return value;
	}

	public static EntityStatus fromValue(short value)
	{
		EntityStatus[] values = values();
		for (EntityStatus type : values)
		{
			if (type.getValue() == value)
			{
				return type;
			}
		}
		return null;
	}
}
