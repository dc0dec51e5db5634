/*
 * Response that holds just a single long version number.
 */
package com.beldara.commands.antares;

public class CheckResponse
{
	public long	version;
}
