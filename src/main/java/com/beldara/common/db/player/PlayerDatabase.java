/*
 * Reads and writes player accounts through the Connector given at construction. Account creation
 * and lookup by identifier go through stored procedures via DbUtils, while listing and ID lookups
 * open a short-lived Accessor per call and run inline SQL. The methods returning a Long yield null
 * unless exactly one row matches.
 */
package com.beldara.common.db.player;

import com.beldara.common.db.DbUtils;

import java.util.Base64;

import org.ralledor.sqldb.Accessor;
import org.ralledor.sqldb.CallResult;
import org.ralledor.sqldb.Connector;
import org.ralledor.sqldb.Param;
import org.ralledor.sqldb.Row;
import org.ralledor.sqldb.RowSet;
import org.ralledor.tracing.Trace;

public class PlayerDatabase
	{
	private final Connector connector;

	public PlayerDatabase(Connector connector)
		{
		this.connector = connector;
		}

	public Connector getConnector()
		{
		return connector;
		}

	public CreatePlayerAccountResponse CreatePlayerAccount(Trace parent, PlayerAccountInfo request)
			throws Exception, Throwable
		{
		// A null image is sent as a zero-length byte array rather than a null parameter; malformed
		// Base64 makes the decoder throw IllegalArgumentException before any database call.
		byte[] imageBytes = request.DriverLicenseImage != null ? Base64.getDecoder().decode(request.DriverLicenseImage)
				: new byte[0];
		// Parameter order must match the procedure's signature: thirteen inputs at positions 0 to
		// 12, then the output ID at 13 and the output identifier at 14, which is why the reads
		// below use those indices.
		Param[] params = Param.build(Param.In(request.Saluation), Param.In(request.FirstName),
				Param.In(request.LastName), Param.In(request.NickName), Param.In(request.Address1),
				Param.In(request.Address2), Param.In(request.City), Param.In(request.State), Param.In(request.Zip),
				Param.In(request.Country), Param.In(request.DL_State), Param.In(request.DL_Number),
				Param.In(imageBytes), Param.Out(long.class), Param.Out(String.class));

		CallResult<Void> result = DbUtils.callSimpleStoredProcedure(connector, parent, "usp_CreatePlayerAccount", params);
		CreatePlayerAccountResponse response = new CreatePlayerAccountResponse();
		response.PlayerID = (Long) result.getOutValue(13);
		response.Identifier = (String) result.getOutValue(14);
		return response;
		}

	public CreatePlayerAccountResponse GetPlayerAccount(Trace parent, String Identifier) throws Exception, Throwable
		{
		Param[] params = Param.build(Param.In(Identifier));
		CallResult<Void> result = DbUtils.callSimpleStoredProcedure(connector, parent, "[usp_GetPlayerAccount]", params);

		CreatePlayerAccountResponse response = new CreatePlayerAccountResponse();
		// Takes the first row of the first result set; any further rows are ignored.
		Row row = result.getRowSets()[0].getRow(0);
		response.PlayerID = row.getBIGINT("PlayerID");
		response.Identifier = row.getVARCHAR("PlayerIdentifier");

		return response;
		}

	public PlayerAccountInfo[] SelectAllPlayerAccounts(Trace parent) throws Exception, Throwable
		{
		try (Accessor accessor = connector.openAccessor(parent, null))
			{
			PlayerAccountInfo[] infos = accessor.executeQuery(parent, null, PlayerAccountInfo.class,
					"SELECT * from [PlayerAccount]");
			return infos;
			}
		}

	@SuppressWarnings("resource")
	public Long GetPlayerIDFromAccountNumber(Trace parent, String AccountNumber) throws Throwable
		{
		try (Accessor accessor = connector.openAccessor(parent, null))
			{
			RowSet rowSet = accessor.executeQuery(parent, null, "SELECT PlayerID from PIN WHERE AccountNumber=? AND Status=1",
					AccountNumber);
			// Zero matches and duplicate matches both return null, so callers cannot tell them
			// apart; only rows with Status 1 are considered.
			if (rowSet.size() != 1) return null;
			return rowSet.getRow(0).getBIGINT(0);
			}
		}

	@SuppressWarnings("resource")
	public Long GetPlayerIDFromPlayerIdentifier(Trace parent, String PlayerIdentifier) throws Throwable
		{
		try (Accessor accessor = connector.openAccessor(parent, null))
			{
			RowSet rowSet = accessor.executeQuery(parent, null,
					"SELECT PlayerID from PlayerAccount WHERE PlayerIdentifier=?", PlayerIdentifier);
			if (rowSet.size() != 1) return null;
			return rowSet.getRow(0).getBIGINT(0);
			}
		}

	}
