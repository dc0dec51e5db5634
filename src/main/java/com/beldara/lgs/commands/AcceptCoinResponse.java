/*
 * Response to AcceptCoinRequest, carrying only its fixed status.
 */
package com.beldara.lgs.commands;

public class AcceptCoinResponse
{
	public final ResponseStatus ResponseStatus;

	public AcceptCoinResponse(ResponseStatus responseStatus)
	{
		this.ResponseStatus = responseStatus;
	}
}
