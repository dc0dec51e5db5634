/*
 * Result of beginning a tournament game: a response code fixed at construction, plus public fields
 * that the caller fills in afterwards.
 */
package com.beldara.cogas.messaging;

public class BeginTournamentGameResponse
{
  public final ResponseCode ResponseCode;
  
  public long Duration;
  public int Attempts;
  public long Balance;
  public int MinimumScore;
  public long EntryPrice;
  public long AwardPoints;
  public String LocalEndDateTime;
  public long TransactionID;
  
  public BeginTournamentGameResponse(ResponseCode responseCode)
  {
    ResponseCode = responseCode;
  }
}
