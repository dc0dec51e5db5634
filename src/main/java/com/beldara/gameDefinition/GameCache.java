/*
 * Least-recently-used cache of Game records keyed by game ID, filled on demand by load from the
 * Games table through the supplied connector.
 */
package com.beldara.gameDefinition;

import com.beldara.common.db.SqlUtils;

import org.ralledor.collections.LeastRecentlyUsedCache;
import org.ralledor.sqldb.Connector;
import org.ralledor.sqldb.Row;
import org.ralledor.tracing.Trace;

public class GameCache extends LeastRecentlyUsedCache<Long, Game>
{
	final Connector connector;

	public GameCache(
		int size,
		Connector connector)
	throws Exception
	{
		super(size);
		this.connector = connector;
	}
	
	/**
	 * Reads the single Games row for the ID; PayoutPercentage is stored as text and parsed, so a
	 * non-numeric value throws NumberFormatException.
	 */
	@Override
	protected Game load(
		Trace parentTrace,
		Long gameID)
	throws Throwable
	{
		Row row = SqlUtils.executeQueryOne(parentTrace, connector, null, "SELECT * FROM Games WHERE GameID=?", gameID);
		String name = row.getVARCHAR("GameName");
		String abbreviation = row.getVARCHAR("Abbreviation");
		double payoutPercentage = Double.parseDouble(row.getVARCHAR("PayoutPercentage"));
		return new Game(gameID, name, abbreviation, payoutPercentage);
	}
}
