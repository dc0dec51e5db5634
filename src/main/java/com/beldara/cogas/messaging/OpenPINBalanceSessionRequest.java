/*
 * Request naming a PIN, vendor, game terminal and location; unlike OpenPINSessionRequest it
 * carries no notification end point.
 */
package com.beldara.cogas.messaging;

import org.ralledor.annotations.Description;

public class OpenPINBalanceSessionRequest 
{
	@Description("Player PIN.")
	public String PIN;
	

	@Description("Game terminal vendor name or id.")
	public String Vendor;

	@Description("Vendor unique game terminal name or id.")
	public String GameTerminal;

    @Description("Location info to allow operator to locate and identify the game terminal")
	public String Location;
}
