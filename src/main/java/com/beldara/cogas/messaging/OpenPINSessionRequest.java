/*
 * Request to open a PIN session at a vendor's game terminal. Along with the location text, it
 * carries the end point that the server will post notifications to for this session.
 */
package com.beldara.cogas.messaging;

import org.ralledor.annotations.Description;

public class OpenPINSessionRequest 
{
	@Description("Player PIN.")
	public String PIN;
	

	@Description("Game terminal vendor name or id.")
	public String Vendor;

	@Description("Vendor unique game terminal name or id.")
	public String GameTerminal;

    @Description("Location info to allow operator to locate and identify the game terminal")
	public String Location;

    @Description("Notification end point. The server will post notifications to this end point.")
    public String NotificationEndPoint;

}
