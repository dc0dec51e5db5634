/*
 * Exercises SqlUtils against connectors from StandInDatabase. It covers inserts that return
 * identity keys, single-row updates, one-row queries and a failing duplicate-key insert. It also
 * covers enum value tables that are written once, and the per-vendor totals of the
 * sp_VendorSales_warehouse procedure.
 */
package com.beldara.common.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.math.BigDecimal;
import java.sql.Timestamp;

import org.junit.jupiter.api.Test;
import org.ralledor.core.NameObject;
import org.ralledor.sqldb.Accessor;
import org.ralledor.sqldb.CallResult;
import org.ralledor.sqldb.Connector;
import org.ralledor.sqldb.Param;
import org.ralledor.sqldb.Row;
import org.ralledor.sqldb.RowSet;
import org.ralledor.sqldb.StandInDatabase;

import com.beldara.common.cogas.ProductType;

class SqlUtilsTest {

	@Test
	void insertsReturnIdentitiesAndRowsReadBack() throws Throwable {
		Connector connector = StandInDatabase.connector();
		try (Accessor accessor = connector.openAccessor(null)) {
			// The column is named bracketed here and bare in the next insert; the query below
			// finds the second row through [USER], so both forms reach the same column.
			long ann = SqlUtils.insertAndGetLongKey(null, accessor, "Users", new NameObject("[User]", "ann"), new NameObject("FirstName", "Ann"));
			long bob = SqlUtils.insertAndGetLongKey(null, accessor, "Users", new NameObject("User", "bob"), new NameObject("FirstName", null));
			// Consecutive inserts get consecutive identities, so the second key is the first plus
			// one.
			assertEquals(ann + 1, bob);
			// updateSingleKeyRow returns the count of changed rows: 1 for an existing ID, 0 for ID
			// 99, which no insert created.
			assertEquals(1, SqlUtils.updateSingleKeyRow(null, null, accessor, "Users", new NameObject("ID", bob), new NameObject("LastName", "Lee")));
			assertEquals(0, SqlUtils.updateSingleKeyRow(null, null, accessor, "Users", new NameObject("ID", 99L), new NameObject("LastName", "X")));
			// Table, column and value comparisons ignore case here: "users", "[USER]" and "BOB"
			// find the row inserted into Users with User "bob", and getVARCHAR accepts "lastname".
			Row row = SqlUtils.executeQueryOne(null, accessor, null, "SELECT * FROM users WHERE [USER]=?", "BOB");
			assertEquals("Lee", row.getVARCHAR("lastname"));
			// The null passed for FirstName at insert comes back as null.
			assertNull(row.getVARCHAR("FirstName"));
			// executeQueryOne also takes a Connector and returns null rather than throwing when no
			// row matches.
			assertNull(SqlUtils.executeQueryOne(null, connector, null, "SELECT * FROM Users WHERE ID=?", 99L));
		}
	}

	@Test
	void duplicateKeyInsertFails() throws Throwable {
		Connector connector = StandInDatabase.connector();
		try (Accessor accessor = connector.openAccessor(null)) {
			// The second insert reuses the same PIN with another account number, so the insert
			// must fail on the key.
			SqlUtils.insert(null, accessor, "PINs", new NameObject("PIN", "12345678"), new NameObject("PlayerAccountNumber", 1L), new NameObject("Created", SqlUtils.now()));
			assertThrows(Throwable.class, () -> SqlUtils.insert(null, accessor, "PINs", new NameObject("PIN", "12345678"), new NameObject("PlayerAccountNumber", 2L),
					new NameObject("Created", SqlUtils.now())));
		}
	}

	@Test
	void enumValuesAreWrittenOnce() throws Throwable {
		Connector connector = StandInDatabase.connector();
		try (Accessor accessor = connector.openAccessor(null)) {
			// The second call on the same accessor must add nothing, leaving two rows, the second
			// by Value named Skills.
			SqlUtils.writeEnumValues(null, ProductType.class, accessor);
			SqlUtils.writeEnumValues(null, ProductType.class, accessor);
		}
		RowSet rows = connector.executeQuery(null, null, "SELECT [Value],[Name] FROM ProductTypeValues ORDER BY [Value]");
		assertEquals(2, rows.size());
		assertEquals("Skills", rows.getRow(1).getVARCHAR("Name"));
	}

	@Test
	void vendorSalesProcedureTotalsTheWarehousePlaysOfTheRange() throws Throwable {
		Connector connector = StandInDatabase.connector();
		connector.executeUpdate(null, null, "INSERT INTO Sessions (SessionID, Vendor) VALUES (1, 'Acme'), (2, 'Bolt')");
		// Three plays: two for session 1 within the range, 300 + 100 = 400 wagered and 100 + 0 =
		// 100 won, and one for session 2 after the range ends.
		String plays = "INSERT INTO warehouse.dbo.GamePlays (GamePlayID, SessionID, Created, CashableCashWagered, CashableCashWon) VALUES (?,?,?,?,?)";
		connector.executeUpdate(null, null, plays, 1L, 1L, Timestamp.valueOf("2026-01-02 10:00:00"), 300L, 100L);
		connector.executeUpdate(null, null, plays, 2L, 1L, Timestamp.valueOf("2026-01-02 11:00:00"), 100L, 0L);
		connector.executeUpdate(null, null, plays, 3L, 2L, Timestamp.valueOf("2026-01-05 10:00:00"), 500L, 500L);
		try (Accessor accessor = connector.openAccessor(null, "storedProcedure:sp_VendorSales_warehouse")) {
			CallResult<Void> result = accessor.executeCall(null, null, Void.class, "sp_VendorSales_warehouse",
					Param.In(Timestamp.valueOf("2026-01-01 00:00:00")), Param.In(Timestamp.valueOf("2026-01-03 00:00:00")));
			// Only session 1's vendor has plays in the range, so the first result set has a single
			// row: 2 games, 400 wagered, hold 400 - 100 = 300, payout 100 / 400 = 25 percent.
			RowSet rows = result.getRowSet(0);
			assertEquals(1, rows.size());
			Row acme = rows.getRow(0);
			assertEquals("Acme", acme.getVARCHAR("Vendor"));
			assertEquals(2, acme.getINTEGER("Games"));
			assertEquals(400, acme.getBIGINT("Wagered"));
			assertEquals(300, acme.getBIGINT("Hold"));
			// compareTo rather than equals, so a DECIMAL equal to 25 passes whatever its scale.
			assertEquals(0, new BigDecimal("25").compareTo(acme.getDECIMAL("Payout %")));
		}
	}

}
