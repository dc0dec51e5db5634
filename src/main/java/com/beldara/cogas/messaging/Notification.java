/*
 * Event message tied to a vendor, game terminal and PIN. The public constructor stamps the type
 * name, its numeric code and the creation time, while ID and Message stay open to be set
 * afterwards.
 */
package com.beldara.cogas.messaging;

import org.ralledor.annotations.Description;

public class Notification
{
	@Description("Numeric code corresponding to Type.")
	public final String	    Type;

	@Description("Numeric code corresponding to Type.")
	public final int			TypeCode;

	@Description("When notification was creatd in Unix epoch time format.")
	public final long 	Created;

	@Description("Game terminal vendor name or id.")
	public String Vendor;

	@Description("Vendor unique game terminal name or id.")
	public String GameTerminal;

	@Description("Player PIN.")
	public String	PIN;

	@Description("ID associated with notification type.")
	public long 	ID;

	@Description("Notification message.")
	public String	Message;

	public Notification(NotificationType type, String vendor, String gameTerminal, String PIN)
	{
		TypeCode = type.getValue();
		Type = type.toString();
		// Creation time in milliseconds since the Unix epoch, read from the system clock when the
		// object is built.
		Created = System.currentTimeMillis();
		GameTerminal = gameTerminal;
		Vendor = vendor;
		this.PIN = PIN;
	}

	/**
	 * Package-private; sets every final field to zero or null, so only code in this package can
	 * build such an empty instance.
	 */
	Notification()
	{
		TypeCode = 0;
		Type = null;
		Created = 0;
		GameTerminal = null;
		Vendor = null;
		PIN = null;
	}
}
