/*
 * Checks two administrator maintenance pages against the database: rebuilding the per-player daily
 * aggregates for a date range, and listing and editing kiosk settings. Rows go in through row and
 * come back through rows, which joins each result row's columns with commas and turns Timestamps
 * into Instants, so the expected strings are in UTC whatever the JVM's zone. login runs once
 * before the tests and signs in ada, who holds the Clerk, Manager and Administrator roles.
 */
package com.beldara.copos;

import static com.beldara.copos.RunningService.get;
import static com.beldara.copos.RunningService.post;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Timestamp;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.ralledor.sqldb.Row;
import org.ralledor.sqldb.RowSet;

class MaintenanceTest {

	private static String token;

	private static void row(String sql, Object... values) throws Throwable {
		RunningService.start().getConnector().executeUpdate(null, null, sql, values);
	}

	private static List<String> rows(String sql, Object... values) throws Throwable {
		List<String> rows = new ArrayList<>();
		RowSet rowSet = RunningService.start().getConnector().executeQuery(null, null, sql, values);
		for (Row row : rowSet.rows()) {
			StringBuilder b = new StringBuilder();
			for (int i = 0; i < rowSet.getColumns(); i++) {
				// Null columns print as null, as K2's IndicatorComPort does in the kiosk test.
				b.append(i > 0 ? "," : "").append(row.get(i) instanceof Timestamp ? ((Timestamp) row.get(i)).toInstant() : row.get(i));
			}
			rows.add(b.toString());
		}
		return rows;
	}

	/** A local time of the service's zone (America/Chicago). */
	private static Timestamp at(String localDateTime) {
		// For example 2026-01-05T23:30 becomes 2026-01-06T05:30Z, as Chicago is six hours behind
		// UTC on standard time in January.
		return Timestamp.from(LocalDateTime.parse(localDateTime).atZone(ZoneId.of("America/Chicago")).toInstant());
	}

	@BeforeAll
	static void login() throws Throwable {
		RunningService.createUser("ada", "secret", "Clerk", "Manager", "Administrator");
		token = RunningService.login("ada", "secret");
	}

	@Test
	void rebuildingTheAggregatesReplacesEachGamingDayOfTheRange() throws Throwable {
		String aggregate = "INSERT INTO aggregates.dbo.PlayerActivities (GamingDay, PlayerAccountNumber, Wagered, Won, Deposits, Withdrawals) VALUES (?,?,?,?,?,?)";
		// The 01/04 row lies outside the rebuilt range and must survive; the 01/05 row of account
		// 2002 lies inside and must be gone, as 2002 has no activity.
		row(aggregate, Timestamp.from(Instant.parse("2026-01-04T00:00:00Z")), 2001L, 1L, 1L, 1L, 1L);
		row(aggregate, Timestamp.from(Instant.parse("2026-01-05T00:00:00Z")), 2002L, 9L, 9L, 9L, 9L);
		// The plays reach account 2001 only through session 11.
		row("INSERT INTO Sessions (SessionID, PlayerAccountNumber, Opened) VALUES (?,?,?)", 11L, 2001L, at("2026-01-05T09:00"));
		String play = "INSERT INTO warehouse.dbo.GamePlays (GamePlayID, SessionID, Created, CashableCashWagered, CashableCashWon, [_move_]) VALUES (?,?,?,?,?,?)";
		row(play, 1L, 11L, at("2026-01-05T10:00"), 300L, 100L, null);
		row(play, 2L, 11L, at("2026-01-05T23:30"), 200L, 320L, null);
		// Play 3 is flagged in _move_, and its 5000 wagered is left out of the totals.
		row(play, 3L, 11L, at("2026-01-05T23:40"), 5000L, 0L, true);
		// At 00:30 on 01/06 this play counts toward 01/06, giving that day 50 wagered.
		row(play, 4L, 11L, at("2026-01-06T00:30"), 50L, 0L, null);
		String transaction = "INSERT INTO PlayerTransactions (PlayerAccountNumber, TransactionTypeValue, CashableCash, Created) VALUES (?,?,?,?)";
		// Type 1 transactions land in Withdrawals: 700 for 2001 on 01/05, and 400 for 2003, who
		// has no plays, on 01/06.
		row(transaction, 2001L, 1, 700L, at("2026-01-05T12:00"));
		row(transaction, 2003L, 1, 400L, at("2026-01-06T08:00"));

		assertTrue(get("/report/aggregatePlayerActivities", token).body().contains("action=\"/report/doAggregatePlayerActivities\""));
		// The range is 01/05/2026 - 01/06/2026, form-encoded; both days are rebuilt.
		assertTrue(get("/report/doAggregatePlayerActivities?range=01%2F05%2F2026+-+01%2F06%2F2026", token).body().contains("Done"));
		// For 2001 on 01/05: wagered 300 + 200 = 500, won 100 + 320 = 420.
		assertEquals(List.of("2026-01-04T00:00:00Z,2001,1,1,1,1", "2026-01-05T00:00:00Z,2001,500,420,0,700", "2026-01-06T00:00:00Z,2001,50,0,0,0",
				"2026-01-06T00:00:00Z,2003,0,0,0,400"), rows("SELECT GamingDay, PlayerAccountNumber, Wagered, Won, Deposits, Withdrawals"
						+ " FROM aggregates.dbo.PlayerActivities ORDER BY GamingDay, PlayerAccountNumber"));
	}

	@Test
	void kioskSettingsAreListedEditedAndSaved() throws Throwable {
		String kiosk = "INSERT INTO Kiosks (DeviceName, Created, Location, StatusValue, PINPadComPort, IndicatorComPort, BAComPort, BACurrency, CDUComPort,"
				+ " ReceiptPrinterComPort) VALUES (?,?,?,?,?,?,?,?,?,?)";
		// K1 starts with status 0 and every port set; K2 with status 2 and the rest null.
		row(kiosk, "K1", at("2026-01-02T10:00"), "Lobby", 0, 1, 2, 3, "USD", 4, 5);
		row(kiosk, "K2", at("2026-01-02T11:00"), "Hall", 2, null, null, null, null, null, null);

		String list = get("/report/manageKiosks", token).body();
		assertTrue(list.contains("<td>K1</td>") && list.contains("<td>Lobby</td>") && list.contains("<td>K2</td>"), list);
		assertTrue(list.contains("/report/manageKiosks?deviceName=K2"), list);
		// The list only links to each kiosk's edit page; the edit form appears only when
		// deviceName is given.
		assertFalse(list.contains("/report/editKiosks"), list);

		String edit = get("/report/manageKiosks?deviceName=K1", token).body();
		assertTrue(edit.contains("action=\"/report/editKiosks\"") && edit.contains("Edit: K1"), edit);
		assertTrue(edit.contains("name=\"deviceName\"") && edit.contains("value=\"K1\"") && edit.contains("value=\"Lobby\""), edit);

		// An empty IndicatorComPort is stored as null and status on gives StatusValue 0; the reply
		// is the list, not the edit page.
		String saved = post("/report/editKiosks", token, RunningService.form("deviceName", "K2", "location", "Bar", "PINPadComPort", "6",
				"IndicatorComPort", "", "BAComPort", "7", "BACurrency", "USD", "CDUComPort", "8", "ReceiptPrinterComPort", "9", "status", "on")).body();
		assertTrue(saved.contains("<td>Bar</td>") && !saved.contains("Edit: K2"), saved);
		// K1 is posted without status, which stores StatusValue 2.
		post("/report/editKiosks", token, RunningService.form("deviceName", "K1", "location", "Lobby", "PINPadComPort", "1", "IndicatorComPort", "2",
				"BAComPort", "3", "BACurrency", "USD", "CDUComPort", "4", "ReceiptPrinterComPort", "5"));
		assertEquals(List.of("K1,Lobby,2,1,2,3,USD,4,5", "K2,Bar,0,6,null,7,USD,8,9"), rows("SELECT DeviceName, Location, StatusValue, PINPadComPort,"
				+ " IndicatorComPort, BAComPort, BACurrency, CDUComPort, ReceiptPrinterComPort FROM Kiosks ORDER BY DeviceName"));
	}

}
