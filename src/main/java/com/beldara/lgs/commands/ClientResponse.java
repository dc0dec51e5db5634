/*
 * Client reply carrying a single ClientStatus value.
 */
package com.beldara.lgs.commands;

public class ClientResponse
{
	public ClientStatus ClientStatus;
}
