/*
 * Response to ClaimCommunityPrizeRequest, reporting the claimed community prize amount and the
 * player's resulting balances.
 */
package com.beldara.lgs.commands;

public class ClaimCommunityPrizeResponse
{
	public long TotalBalance;
	public long CashableBalance;
	public long NonCashableBalance;
	public long GenericBalance;
	public long CommunityPrize;
	public final ResponseStatus ResponseStatus;

	public ClaimCommunityPrizeResponse(ResponseStatus responseStatus)
	{
		ResponseStatus = responseStatus;
	}
}
