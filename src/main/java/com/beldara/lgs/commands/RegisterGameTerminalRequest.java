/*
 * Registers a game terminal under a site, identified by MAC address, IP address, computer name and
 * an optional requested name. Each of these strings is limited to 50 characters according to the
 * annotations. A flag says whether the terminal wants community notifications.
 */
package com.beldara.lgs.commands;

import org.ralledor.annotations.Description;

public class RegisterGameTerminalRequest {
	@Description("Get this ID by calling RegisterSite or other means.")
	public long SiteID;
	
	@Description("Maximum 50 characters")
	public String MACAddress;
	
	@Description("Optional. Actual GameTerminalName can be changed by Management Terminals or other means. RegisterGameTerminaResponse will contain the actual name to use. Maximum 50 characters")
	public String GameTerminalName;
	
	@Description("Maximum 50 characters")
	public String IPAddress;
	
	@Description("Machine name, host name or some other environment unique name to identify the computer. Maximum 50 characters")
	public String ComputerName;

	public boolean acceptCommunityNotifications = false;	// Boolean indicating whether GameTerminal should recieve community notifications (e.g win notifications) sent from Management terminals.
}
