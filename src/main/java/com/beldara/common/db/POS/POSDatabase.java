/*
 * Runs the cash drawer stored procedures against SQL Server. Each method builds a positional
 * parameter list and calls a named procedure through DbUtils.callSimpleStoredProcedure with the
 * inherited connector. It then copies the in-out values, row set 0 or both into a new output
 * object. Methods that take denomination counts first pack them into a two-column table-valued
 * parameter. Returned rows are rebuilt as DenominationCounter objects, and where an output carries
 * a balance, that balance is replaced by the sum of count times value over those rows. Every call
 * passes the current time at zero offset and the caller's user name first.
 */
package com.beldara.common.db.POS;

import com.beldara.common.db.Database;
import com.beldara.common.db.DbUtils;
import com.microsoft.sqlserver.jdbc.SQLServerDataTable;

import microsoft.sql.DateTimeOffset;
import microsoft.sql.Types;

import org.ralledor.sqldb.CallResult;
import org.ralledor.sqldb.Connector;
import org.ralledor.sqldb.Param;
import org.ralledor.sqldb.RowSet;
import org.ralledor.tracing.Trace;

public class POSDatabase extends Database {

	public POSDatabase(Connector connector) {
		super(connector);
	}

	/**
	 * A null denominationCounters array throws NullPointerException before any database call, and
	 * errors from the call propagate as Throwable.
	 */
	public OpenCashDrawerSessionOutput OpenCashDrawerSession(Trace parent, OpenCashDrawerSessionInput input, String TransactionUser) throws Throwable {
		// Column order must match both the addRow argument order and the table type the procedure
		// expects: DenomValue as BIGINT, then DenomCount as INTEGER.
		SQLServerDataTable d = new SQLServerDataTable();
		d.addColumnMetadata("DenomValue", java.sql.Types.BIGINT);
		d.addColumnMetadata("DenomCount", java.sql.Types.INTEGER);
		// An empty array sends an empty table.
		for (DenominationCounter l : input.denominationCounters)
			d.addRow(l.DenomValue, l.DenomCount);

		// Positions are 0 timestamp, 1 user, 2 cashier, 3 drawer, 4 balance, 5 table and 6–9
		// in-out slots. The getOutValue indexes below use these same positions, so inserting a
		// parameter shifts every read.
		Param[] params = Param.build(Param.In(Types.DATETIMEOFFSET, DateTimeOffset.valueOf(new java.sql.Timestamp(System.currentTimeMillis()), 0)), Param.In(TransactionUser),
				Param.In(input.CashierUserID), Param.In(input.CashDrawerID), Param.In(input.CashDrawerBalance), Param.In(Types.STRUCTURED, d), Param.InOut(Long.class, 0L), Param.InOut(String.class, null),
				Param.InOut(Long.class, 0L), Param.InOut(Long.class, 0L));

		CallResult<Void> results = DbUtils.callSimpleStoredProcedure(getConnector(), parent, "[usp_OpenCashDrawerSession]", params);

		OpenCashDrawerSessionOutput outputExe = new OpenCashDrawerSessionOutput();
		// The cast unboxes, so a null out value would throw NullPointerException here.
		outputExe.Opened_CashDrawerID = (Long) results.getOutValue(6);
		outputExe.Opened_CashDrawerIdentifier = (String) results.getOutValue(7);

		// Provisional: overwritten once the returned rows are summed.
		outputExe.ActiveCashDrawerBalance = (Long) results.getOutValue(8);
		outputExe.ActiveCashDrawerSessionID = (Long) results.getOutValue(9);

		// The size of row set 0 fixes the array length, so an empty set yields an empty array and
		// a balance of 0.
		RowSet rows = results.getRowSet(0);
		outputExe.denominationCounters = new DenominationCounter[rows.size()];
		
		long accum=0;
		for (int i = 0; i < outputExe.denominationCounters.length; i++) {
			outputExe.denominationCounters[i] = new DenominationCounter();
			outputExe.denominationCounters[i].DenomCount = rows.getRow(i).getINTEGER("DenomCount");
			outputExe.denominationCounters[i].DenomValue = rows.getRow(i).getBIGINT("DenomValue");
			// An int count times a long value is computed in long, so a count of 3 at 2000 adds
			// 6000. A sum beyond Long.MAX_VALUE would wrap without error.
			accum += (outputExe.denominationCounters[i].DenomCount * outputExe.denominationCounters[i].DenomValue);
		}
		outputExe.ActiveCashDrawerBalance = accum;

		return outputExe;
	}

	public ImpressCashDrawerOutput ImpressCashDrawer(Trace parent, ImpressCashDrawerInput input, String TransactionUser) throws Throwable {
		SQLServerDataTable d = new SQLServerDataTable();
		d.addColumnMetadata("DenomValue", java.sql.Types.BIGINT);
		d.addColumnMetadata("DenomCount", java.sql.Types.INTEGER);
		for (DenominationCounter l : input.denominationCounters)
			d.addRow(l.DenomValue, l.DenomCount);

		// Positions are 0 timestamp, 1 user, 2 drawer, 3 balance, 4 table, 5 second drawer and 6
		// its balance. There are no in-out slots, so only rows come back.
		Param[] params = Param.build(Param.In(Types.DATETIMEOFFSET, DateTimeOffset.valueOf(new java.sql.Timestamp(System.currentTimeMillis()), 0)), Param.In(TransactionUser),
				Param.In(input.CashDrawerID), Param.In(input.CashDrawerBalance), Param.In(Types.STRUCTURED, d),
				Param.In(input.ImpressedCashDrawerID), Param.In(input.ImpressedCashDrawerBalance));
		CallResult<Void> results = DbUtils.callSimpleStoredProcedure(getConnector(), parent, "[usp_ImpressCashDrawer]", params);

		ImpressCashDrawerOutput outputExe = new ImpressCashDrawerOutput();

		// Rows are copied the same way as in OpenCashDrawerSession.
		RowSet rows = results.getRowSet(0);
		outputExe.denominationCounters = new DenominationCounter[rows.size()];
		long accum=0;
		for (int i = 0; i < outputExe.denominationCounters.length; i++) {
			outputExe.denominationCounters[i] = new DenominationCounter();
			outputExe.denominationCounters[i].DenomCount = rows.getRow(i).getINTEGER("DenomCount");
			outputExe.denominationCounters[i].DenomValue = rows.getRow(i).getBIGINT("DenomValue");
			accum += (outputExe.denominationCounters[i].DenomCount * outputExe.denominationCounters[i].DenomValue);
		}

		return outputExe;
	}

	public OpenCashDrawerOutput OpenCashDrawer(Trace parent, OpenCashDrawerInput input, String TransactionUser) throws Throwable {
		// The in-out slots at positions 3 and 4 are seeded with 0 and null, and the procedure's
		// values are read back from those same indexes.
		Param[] params = Param.build(Param.In(Types.DATETIMEOFFSET, DateTimeOffset.valueOf(new java.sql.Timestamp(System.currentTimeMillis()), 0)), Param.In(TransactionUser),
				Param.In(input.CashDrawerID), Param.InOut(Long.class, 0L), Param.InOut(String.class, null));

		CallResult<Void> results = DbUtils.callSimpleStoredProcedure(getConnector(), parent, "[usp_OpenCashDrawer]", params);

		OpenCashDrawerOutput outputExe = new OpenCashDrawerOutput();
		outputExe.Opened_CashDrawerID = (Long) results.getOutValue(3);
		outputExe.Opened_CashDrawerIdentifier = (String) results.getOutValue(4);

		return outputExe;
	}

	public FillCashDrawerOutput FillCashDrawer(Trace parent, FillCashDrawerInput input, String TransactionUser) throws Throwable {
		long accum = 0;

		SQLServerDataTable d = new SQLServerDataTable();
		d.addColumnMetadata("DenomValue", java.sql.Types.BIGINT);
		d.addColumnMetadata("DenomCount", java.sql.Types.INTEGER);
		// Each counter becomes one table row; a null array throws NullPointerException before the
		// call.
		for (DenominationCounter l : input.denominationCounters) {
			d.addRow(l.DenomValue, l.DenomCount);
			accum += (l.DenomValue * l.DenomCount);
		}

		// The in-out balance sits at position 5, which is the index read back below.
		Param[] params = Param.build(Param.In(Types.DATETIMEOFFSET, DateTimeOffset.valueOf(new java.sql.Timestamp(System.currentTimeMillis()), 0)), Param.In(TransactionUser),
				Param.In(input.CashDrawerID), Param.In(input.CashDrawerBalance), Param.In(Types.STRUCTURED, d), Param.InOut(Long.class, 0L));

		CallResult<Void> results = DbUtils.callSimpleStoredProcedure(getConnector(), parent, "[usp_FillCashDrawer]", params);

		FillCashDrawerOutput outputExe = new FillCashDrawerOutput();
		outputExe.Filled_CashDrawerBalance = (Long) results.getOutValue(5);

		RowSet rows = results.getRowSet(0);
		outputExe.denominationCounters = new DenominationCounter[rows.size()];
		// The sum restarts at zero, so only the rows the procedure returns count toward the
		// reported balance.
		accum=0;
		for (int i = 0; i < outputExe.denominationCounters.length; i++) {
			outputExe.denominationCounters[i] = new DenominationCounter();
			outputExe.denominationCounters[i].DenomCount = rows.getRow(i).getINTEGER("DenomCount");
			outputExe.denominationCounters[i].DenomValue = rows.getRow(i).getBIGINT("DenomValue");
			accum += (outputExe.denominationCounters[i].DenomCount * outputExe.denominationCounters[i].DenomValue);
		}
		// For example, rows (2000, 5) and (100, 20) give 10000 + 2000 = 12000, which replaces the
		// out value.
		outputExe.Filled_CashDrawerBalance = accum;
		return outputExe;
	}

	/**
	 * Mirrors FillCashDrawer step for step, but with the bleed procedure and output type.
	 */
	public BleedCashDrawerOutput BleedCashDrawer(Trace parent, BleedCashDrawerInput input, String TransactionUser) throws Throwable {
		long accum = 0;

		SQLServerDataTable d = new SQLServerDataTable();
		d.addColumnMetadata("DenomValue", java.sql.Types.BIGINT);
		d.addColumnMetadata("DenomCount", java.sql.Types.INTEGER);
		for (DenominationCounter l : input.denominationCounters) {
			d.addRow(l.DenomValue, l.DenomCount);
			accum += (l.DenomValue * l.DenomCount);
		}

		Param[] params = Param.build(Param.In(Types.DATETIMEOFFSET, DateTimeOffset.valueOf(new java.sql.Timestamp(System.currentTimeMillis()), 0)), Param.In(TransactionUser),
				Param.In(input.CashDrawerID), Param.In(input.CashDrawerBalance), Param.In(Types.STRUCTURED, d), Param.InOut(Long.class, 0L));

		CallResult<Void> results = DbUtils.callSimpleStoredProcedure(getConnector(), parent, "[usp_BleedCashDrawer]", params);

		BleedCashDrawerOutput outputExe = new BleedCashDrawerOutput();
		outputExe.Bled_CashDrawerBalance = (Long) results.getOutValue(5);

		RowSet rows = results.getRowSet(0);
		outputExe.denominationCounters = new DenominationCounter[rows.size()];
		accum=0;
		for (int i = 0; i < outputExe.denominationCounters.length; i++) {
			outputExe.denominationCounters[i] = new DenominationCounter();
			outputExe.denominationCounters[i].DenomCount = rows.getRow(i).getINTEGER("DenomCount");
			outputExe.denominationCounters[i].DenomValue = rows.getRow(i).getBIGINT("DenomValue");
			accum += (outputExe.denominationCounters[i].DenomCount * outputExe.denominationCounters[i].DenomValue);
		}
		// The row-based sum replaces the out value read from position 5.
		outputExe.Bled_CashDrawerBalance = accum;
		return outputExe;
	}
	
}
