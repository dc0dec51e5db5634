/*
 * Request to close a PIN balance session for a player PIN at a vendor's terminal, reporting the
 * balances held at closing.
 */
package com.beldara.cogas.messaging;

import org.ralledor.annotations.Description;

public class ClosePINBalanceSessionRequest
{
  @Description("Player PIN.")
  public String PIN;

  @Description("Game terminal vendor name or id.")
  public String Vendor;

  @Description("Vendor unique game terminal name or id.")
  public String GameTerminal;
  
  /**
   * The balances are boxed Long, so a field left out of the request stays null, which is distinct
   * from zero.
   */
  @Description("Non cashable cash balance.")
  public Long NonCashableCashBalance;

  @Description("Cashable cash balance.")
  public Long CashableCashBalance;

  @Description("Point balance")
  public Long PointBalance;
}
