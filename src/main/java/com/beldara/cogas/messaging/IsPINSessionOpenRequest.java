/*
 * Request asking whether a PIN has an open session, identified together with the vendor and its
 * game terminal.
 */
package com.beldara.cogas.messaging;

import org.ralledor.annotations.Description;

public class IsPINSessionOpenRequest
{
	@Description("Player PIN.")
	public String	PIN;

	@Description("Game terminal vendor name or id.")
	public String	Vendor;

	@Description("Vendor unique game terminal name or id.")
	public String   GameTerminal;
}
