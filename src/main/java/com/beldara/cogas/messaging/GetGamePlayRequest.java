/*
 * Request to look up one recorded game play by its transaction id at a vendor's terminal.
 */
package com.beldara.cogas.messaging;

import org.ralledor.annotations.Description;

public class GetGamePlayRequest
{
  @Description("Game terminal vendor name or id.")
  public String Vendor;

  @Description("Vendor unique game terminal name or id.")
  public String GameTerminal;
  
  @Description("Unique transaction id to identify this game play.")
  public String TransactionID;
}
