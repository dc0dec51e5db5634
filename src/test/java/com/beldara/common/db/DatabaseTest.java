/*
 * Exercises Database.call with holder objects, and the checks CallContext.addParams applies to
 * holders, using the DatabaseExample helpers for holders and counter lists.
 */
package com.beldara.common.db;

import static com.beldara.common.db.DatabaseExample.counters;
import static com.beldara.common.db.DatabaseExample.holder;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Timestamp;

import microsoft.sql.DateTimeOffset;
import microsoft.sql.Types;

import org.junit.jupiter.api.Test;
import org.ralledor.sqldb.Param;

import com.beldara.common.db.POS.FillCashDrawerInput;
import com.beldara.common.db.POS.FillCashDrawerOutput;

class DatabaseTest {

	/**
	 * Both fields declare order 0, which the test expects addParams to refuse.
	 */
	static class SameOrder {
		@CallParam(order = 0)
		long a;
		@CallParam(order = 0)
		long b;
	}

	@Test
	void callFillsTheOutputHoldersFieldsAndRowSet() throws Throwable {
		// Adds drawer 21, the ID the input then uses.
		ExampleDatabase.addCashDrawer(21, "Till 21");
		FillCashDrawerInput input = new FillCashDrawerInput();
		input.CashDrawerID = 21;
		input.CashDrawerBalance = 1200;
		input.denominationCounters = counters(500, 2, 100, 2);
		FillCashDrawerOutput output = new FillCashDrawerOutput();
		// Parameters go in order: a DATETIMEOFFSET for now at offset 0, the text clerk, then the
		// input holder and the output holder.
		new Database(ExampleDatabase.connector()).call(null, "usp_FillCashDrawer",
				Param.In(Types.DATETIMEOFFSET, DateTimeOffset.valueOf(new Timestamp(System.currentTimeMillis()), 0)), Param.In("clerk"), holder(input), holder(output));
		assertEquals(1200, output.Filled_CashDrawerBalance);
		// The expected text lists 100 before 500, the reverse of the order passed to counters.
		assertEquals("2 x 100, 2 x 500", DatabaseExample.text(output.denominationCounters));
	}

	@Test
	void holdersAreRefusedWithTwoFieldsOfOneOrderOrTwoOutputObjects() {
		Exception sameOrder = assertThrows(Exception.class, () -> new CallContext().addParams(holder(new SameOrder())));
		assertTrue(sameOrder.getMessage().contains("cannot have same order"));
		// Two output holders in one call are refused, although the first test accepts one alone.
		assertThrows(Exception.class, () -> new CallContext().addParams(holder(new FillCashDrawerOutput()), holder(new FillCashDrawerOutput())));
	}

}
