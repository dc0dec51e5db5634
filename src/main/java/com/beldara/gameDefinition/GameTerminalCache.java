/*
 * Least-recently-used cache of GameTerminal records keyed by terminal ID, loaded on demand from
 * the GameTerminals table joined with Locations.
 */
package com.beldara.gameDefinition;

import com.beldara.common.db.SqlUtils;

import org.ralledor.collections.LeastRecentlyUsedCache;
import org.ralledor.sqldb.Connector;
import org.ralledor.sqldb.Row;
import org.ralledor.tracing.Trace;

public class GameTerminalCache extends LeastRecentlyUsedCache<Long, GameTerminal>
{
	final Connector connector;

	public GameTerminalCache(
		int size,
		Connector connector)
	throws Exception
	{
		super(size);
		this.connector = connector;
	}
	
	/**
	 * Builds a GameTerminal from the terminal row and its location; returns null when the ID
	 * matches no row.
	 */
	@Override
	protected GameTerminal load(
		Trace parentTrace,
		Long gameTerminalID)
	throws Throwable
	{
		// The left join keeps a terminal that has no Locations row, so its name and computer name
		// still load without zone and bank data.
		Row row = SqlUtils.executeQueryOne(parentTrace, connector, null, "SELECT * FROM GameTerminals LEFT JOIN Locations ON GameTerminals.GameTerminalID=Locations.GameTerminalID WHERE GameTerminals.GameTerminalID=?", gameTerminalID);
		if (row == null) return null;
		String name = row.getVARCHAR("GameTerminalName");
		String computerName = row.getVARCHAR("ComputerName");
		String zone = row.getVARCHAR("Zone");
		String bank = row.getVARCHAR("Bank");
		return new GameTerminal(gameTerminalID, name, computerName, zone, bank);
	}
}
