/*
 * Request that looks up a PIN balance session by the player PIN alone.
 */
package com.beldara.cogas.messaging;

import org.ralledor.annotations.Description;

public class GetPINBalanceSessionRequest
{
  @Description("Player PIN.")
  public String PIN;
}
