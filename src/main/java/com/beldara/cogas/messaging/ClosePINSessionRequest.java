/*
 * Request to close a PIN session, identified only by vendor and game terminal, with no PIN.
 */
package com.beldara.cogas.messaging;

import org.ralledor.annotations.Description;

public class ClosePINSessionRequest
{
  @Description("Game terminal vendor name or id.")
  public String Vendor;

  @Description("Vendor unique game terminal name or id.")
  public String GameTerminal;
}
