/*
 * Request a terminal sends to begin a tournament game, carrying the player PIN, the terminal and
 * the game id.
 */
package com.beldara.cogas.messaging;

import org.ralledor.annotations.Description;

public class BeginTournamentGameRequest
{
  @Description("Player PIN.")
  public String PIN;

  @Description("Vendor unique game terminal name or id.")
  public String GameTerminal;
  
  public long GameID;
}
