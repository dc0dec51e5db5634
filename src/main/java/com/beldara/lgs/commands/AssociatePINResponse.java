/*
 * Response to AssociatePINRequest describing the player's balances, eligibility flags, conversion
 * factors, messages and available tournament and promotion prizes.
 */
package com.beldara.lgs.commands;

public class AssociatePINResponse
{
	/**
	 * All fields except ResponseStatus are public and mutable, so they are filled in after
	 * construction and hold Java defaults until set.
	 */
	public long CashableBalance;
	public long NonCashableBalance;
	public long CashablePointBalance;
	public long NonCashablePointBalance;
	public long GenericBalance;
	public long TotalBalance;
	public boolean RandomWinnerEligible;
	public boolean TournamentEligible;
	public boolean PromotionEligible;
	public double SalesToPointsFactor;
	public double PointsToCreditsFactor;
	public String[] Messages;
	public TournamentPrize[] TournamentPrizes;
	public PromotionPrize[] PromotionPrizes;
	public final ResponseStatus ResponseStatus;

	public AssociatePINResponse(ResponseStatus responseStatus)
	{
		ResponseStatus = responseStatus;
	}
}
