/*
 * Host description: host name, MAC, IP list, version, port, instance, administrator flag and key.
 */
package com.beldara.commands.antares;

public class ProgramRequest
{
	public String	host;
	public String	mac;
	public long		version;
	public int		port;
	public String	instance;
	public boolean	administrator;
	public String	key;
	public String[]	ips;
}
