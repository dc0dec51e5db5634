/*
 * Request for a player's notifications, identified by the PIN, the vendor and the game terminal.
 */
package com.beldara.cogas.messaging;

import org.ralledor.annotations.Description;

public class GetNotificationsRequest
{
  @Description("Player PIN.")
  public String PIN;

  @Description("Game terminal vendor name or id.")
  public String Vendor;

  @Description("Vendor unique game terminal name or id.")
  public String GameTerminal;
}
