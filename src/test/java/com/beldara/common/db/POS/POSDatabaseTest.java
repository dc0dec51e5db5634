/*
 * Drives POSDatabase through the cash drawer steps in order: open a drawer, open a session, fill,
 * bleed and impress, all on the shared example database. After each step it compares the
 * denomination counts the call returns. It then compares what is left in CashDrawerCounts, read by
 * the counts helper. All counts are compared as DatabaseExample.text renders them: "count x
 * value", in ascending value. Each test adds its own drawers (11 to 13) because the database is
 * shared.
 */
package com.beldara.common.db.POS;

import static com.beldara.common.db.DatabaseExample.counters;
import static com.beldara.common.db.DatabaseExample.text;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.SQLException;

import org.junit.jupiter.api.Test;
import org.ralledor.sqldb.Connector;

import com.beldara.common.db.ExampleDatabase;

class POSDatabaseTest {

	/**
	 * Maps the stored rows to DenominationCounter and renders them the same way as the counters
	 * returned by POSDatabase, so both can be compared as plain strings.
	 */
	private static String counts(Connector connector, long drawer) throws Throwable {
		return text(connector.executeQuery(null, null, "SELECT DenomValue, DenomCount FROM CashDrawerCounts WHERE CashDrawerID=? ORDER BY DenomValue", drawer)
				.mapHack(DenominationCounter.class));
	}

	@Test
	void sessionFillBleedAndImpressMoveTheCounts() throws Throwable {
		ExampleDatabase.addCashDrawer(11, "Till 11");
		ExampleDatabase.addCashDrawer(12, "Till 12");
		POSDatabase pos = new POSDatabase(ExampleDatabase.connector());

		OpenCashDrawerInput open = new OpenCashDrawerInput();
		open.CashDrawerID = 11;
		OpenCashDrawerOutput opened = pos.OpenCashDrawer(null, open, "clerk");
		assertEquals(11, opened.Opened_CashDrawerID);
		assertEquals("Till 11", opened.Opened_CashDrawerIdentifier);

		OpenCashDrawerSessionInput session = new OpenCashDrawerSessionInput();
		session.CashierUserID = 7;
		session.CashDrawerID = 11;
		session.CashDrawerBalance = 15000;
		// counters takes value and count pairs: 5 of 2000 plus 10 of 500 is 10000 + 5000 = 15000,
		// the balance given.
		session.denominationCounters = counters(2000, 5, 500, 10);
		OpenCashDrawerSessionOutput active = pos.OpenCashDrawerSession(null, session, "clerk");
		assertEquals("Till 11", active.Opened_CashDrawerIdentifier);
		assertEquals(15000, active.ActiveCashDrawerBalance);
		assertTrue(active.ActiveCashDrawerSessionID > 0);
		assertEquals("10 x 500, 5 x 2000", text(active.denominationCounters));

		FillCashDrawerInput fill = new FillCashDrawerInput();
		fill.CashDrawerID = 11;
		fill.CashDrawerBalance = 2000;
		// Fill adds 2 x 500 and 10 x 100, which is 2000: the balance goes from 15000 to 17000 and
		// the 500s from 10 to 12.
		fill.denominationCounters = counters(500, 2, 100, 10);
		FillCashDrawerOutput filled = pos.FillCashDrawer(null, fill, "clerk");
		assertEquals(17000, filled.Filled_CashDrawerBalance);
		assertEquals("10 x 100, 12 x 500, 5 x 2000", text(filled.denominationCounters));

		BleedCashDrawerInput bleed = new BleedCashDrawerInput();
		bleed.CashDrawerID = 11;
		bleed.CashDrawerBalance = 2500;
		// Bleed removes 1 x 2000 and 5 x 100, which is 2500: 17000 - 2500 = 14500, leaving 4 x
		// 2000 and 5 x 100.
		bleed.denominationCounters = counters(2000, 1, 100, 5);
		BleedCashDrawerOutput bled = pos.BleedCashDrawer(null, bleed, "clerk");
		assertEquals(14500, bled.Bled_CashDrawerBalance);
		assertEquals("5 x 100, 12 x 500, 4 x 2000", text(bled.denominationCounters));

		ImpressCashDrawerInput impress = new ImpressCashDrawerInput();
		impress.CashDrawerID = 11;
		impress.CashDrawerBalance = 14500;
		impress.denominationCounters = counters(500, 4);
		impress.ImpressedCashDrawerID = 12;
		impress.ImpressedCashDrawerBalance = 2000;
		// Impress moves 4 x 500 (2000) to drawer 12; the reply lists only what moved, while drawer
		// 11 keeps 12 - 4 = 8 of 500.
		assertEquals("4 x 500", text(pos.ImpressCashDrawer(null, impress, "clerk").denominationCounters));
		assertEquals("5 x 100, 8 x 500, 4 x 2000", counts(pos.getConnector(), 11));
	}

	@Test
	void unknownDrawerAndBleedBeyondTheCountsAreRefused() throws Throwable {
		ExampleDatabase.addCashDrawer(13, "Till 13");
		POSDatabase pos = new POSDatabase(ExampleDatabase.connector());
		OpenCashDrawerSessionInput session = new OpenCashDrawerSessionInput();
		session.CashDrawerID = 99;
		session.denominationCounters = counters(100, 1);
		// Drawer 99 was never added, so opening a session on it fails with an SQLException.
		assertEquals("Unknown cash drawer", assertThrows(SQLException.class, () -> pos.OpenCashDrawerSession(null, session, "clerk")).getMessage());

		FillCashDrawerInput fill = new FillCashDrawerInput();
		fill.CashDrawerID = 13;
		fill.denominationCounters = counters(100, 3);
		// Fill works on drawer 13 with no session opened, leaving 3 x 100 in it.
		pos.FillCashDrawer(null, fill, "clerk");
		BleedCashDrawerInput bleed = new BleedCashDrawerInput();
		bleed.CashDrawerID = 13;
		bleed.denominationCounters = counters(100, 1, 500, 1);
		// The bleed asks for a 500 that the drawer lacks. The whole bleed is refused, so the later
		// count still shows all three 100s, even though one 100 alone could have been taken.
		assertEquals("Not enough in the cash drawer", assertThrows(SQLException.class, () -> pos.BleedCashDrawer(null, bleed, "clerk")).getMessage());
		assertEquals("3 x 100", counts(pos.getConnector(), 13));
	}

}
