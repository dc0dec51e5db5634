/*
 * Request that reports one game play at a terminal for a player PIN: the cashable and non-cashable
 * amounts wagered and won, the points won, and a transaction id.
 */
package com.beldara.cogas.messaging;

import org.ralledor.annotations.Description;

public class GamePlayRequest
{
  @Description("Game terminal vendor name or id.")
  public String Vendor;

  @Description("Vendor unique game terminal name or id.")
  public String GameTerminal;
  
  @Description("Player PIN.")
  public String PIN;

  /**
   * The amounts are boxed Long, so a field that was not sent stays null instead of zero.
   */
  @Description("Cashable cash wagered.")
  public Long CashableCashWagered;

  @Description("Cashable cash won.")
  public Long CashableCashWon;

  @Description("Non cashable cash wagered.")
  public Long NonCashableCashWagered;

  @Description("Non cashable cash won.")
  public Long NonCashableCashWon;

  @Description("Points won.")
  public Long PointsWon;
  
  @Description("Unique transaction id to identify this game play. Max length should accommodate a GUID.")
  public String TransactionID;

  /**
   * Java treats this as a field separate from TransactionID because names are case-sensitive, so a
   * request may carry either, both or neither.
   */
  @Description("Unique transaction id to identify this game play. Max length should accommodate a GUID. Deprecated: use TransactionID")
  public String transactionID;
}
