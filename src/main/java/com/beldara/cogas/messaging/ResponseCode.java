/*
 * Response result codes, each carrying an int code alongside its constant name.
 */
package com.beldara.cogas.messaging;

public enum ResponseCode
{
	Success(0),
	SystemError(1),
	InvalidVendor(2),
	InvalidGameTerminal(3),
	InvalidPIN(4),
	InvalidSession(5),
	InsufficientFunds(6),
	Duplicate(7),
	NotFound(8),
    InvalidState(8),
    InvalidTransactionID(9);


	public final int code;

	private ResponseCode(int code)
	{
		this.code = code;
	}

	/**
	 * Returns the first constant in declaration order with that code. NotFound and InvalidState
	 * share 8, so 8 maps to NotFound; unknown codes give null.
	 */
	public static ResponseCode fromCode(int code)
	{
		for (ResponseCode type : ResponseCode.values())
		{
			if (type.code == code)
			{
				return type;
			}
		}
		return null;
	}
}
