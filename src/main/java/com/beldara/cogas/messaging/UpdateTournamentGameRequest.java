/*
 * Reports a score for the game tied to a transaction ID.
 */
package com.beldara.cogas.messaging;

public class UpdateTournamentGameRequest
{
	public long	TransactionID;
	public int	Score;
}
