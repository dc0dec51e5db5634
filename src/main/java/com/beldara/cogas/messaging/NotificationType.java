/*
 * Notification kinds, each with a short code. fromValue scans all constants linearly and returns
 * null for any code with no match.
 */
package com.beldara.cogas.messaging;

public enum NotificationType
{
		CommunityPrize((short)0);
	private short value;

	private NotificationType(short value)
	{
		this.value = value;
	}

	public short getValue()
	{
		return value;
	}

	public static NotificationType fromValue(short value)
	{
		for (NotificationType type : NotificationType.values())
		{
			if (type.getValue() == value)
			{
				return type;
			}
		}
		return null;
	}
}
