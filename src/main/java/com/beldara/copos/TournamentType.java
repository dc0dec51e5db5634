/*
 * Maps tournament kinds to stored short codes: 0 for Manual and 1 for Electronic.
 */
package com.beldara.copos;

public enum TournamentType
{
	Manual((short) 0),
	Electronic((short) 1);
	

	TournamentType(short value)  
	{
		this.value = value;
	}
	private short value;

	public int getValue()
	{
		return value;
	}

	public static TournamentType fromValue(short value)
	{
		for (TournamentType type : TournamentType.values())
		{
			if (type.getValue() == value)
			{
				return type;
			}
		}

		// An unknown code yields null.
		return null;
	}
}
