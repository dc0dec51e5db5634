package com.beldara.lgs.commands;

/**
 * ResponseStatus is fixed when the response is built. All balances, counts and flags start at zero
 * or false until filled.
 */
public class TicketPlayResponse {
	public long TotalBalance;
	public long CashableBalance;
	public long NonCashableBalance;//this would be promo dolla
	public long CashablePointBalance;//points
	public long NonCashablePointBalance;//promo points
	public long GenericBalance;
	public int FreeSpinsRemaining;//How many freespins this user has lefted
	public long DebugAntee;
	public boolean RandomWinnerEligible;
	public boolean TournamentEligible;
	public boolean TournamentCoinWinner; // Trigger coin upfront wager succeeded. The control board should unban the card.
	public boolean TournamentPlay; // Indicates the previous win is part of a bigger tournament
	public long TicketPlayID;
	public long Won;
	public long FreeSpinsAwarded;
	public long PatternAwards;
	/**
	 * The progressive prizes are boxed Long and stay null unless set, unlike the primitive
	 * balances.
	 */
	public Long ProgressiveTotalPrize;//Send total prize available
	public Long ProgressiveSeedPrize;//Send seed prize for JP lights
	public ReelStopsAward ReelStopsAward;//To resume auto-play code
	public final ResponseStatus ResponseStatus;
	
	public TicketPlayResponse(ResponseStatus ResponseStatus)
	{
		this.ResponseStatus = ResponseStatus;
	}
}
