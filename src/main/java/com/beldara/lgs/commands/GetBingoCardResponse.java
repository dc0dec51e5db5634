/*
 * Response carrying the bingo card numbers as a two-dimensional byte array.
 */
package com.beldara.lgs.commands;

public class GetBingoCardResponse
{
	public final ResponseStatus ResponseStatus;
	public byte[][] CardNumbers;

	public GetBingoCardResponse(ResponseStatus responseStatus)
	{
		ResponseStatus = responseStatus;
	}

}
