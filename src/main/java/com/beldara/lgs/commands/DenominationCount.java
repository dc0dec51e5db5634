/*
 * Count of bills seen for one denomination in meter data.
 */
package com.beldara.lgs.commands;

public class DenominationCount
{
	public long Denomination;
	public int Count;
}
