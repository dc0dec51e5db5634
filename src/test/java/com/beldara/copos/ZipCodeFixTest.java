/*
 * Tests of the zip-code repair report, which looks up missing player zip codes at a lookup service
 * and writes them into Players. The setup points the Application.ZipCodeLookup.address setting at
 * a ZipCodeLookupStandIn and logs in a user in Clerk and Manager; each test inserts players, calls
 * /report/fixZip and reads the stored Zipcode back.
 */
package com.beldara.copos;

import static com.beldara.copos.RunningService.get;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.zipcode.ZipCodeLookupStandIn;

class ZipCodeFixTest {

	private static ZipCodeLookupStandIn lookup;
	private static String token;

	@BeforeAll
	static void pointTheLookupAtTheStandIn() throws Throwable {
		lookup = new ZipCodeLookupStandIn();
		// The setting is added before any report runs, so the report's lookups go to the local
		// lookup.
		RunningService.start().getConfiguration().add("Application.ZipCodeLookup.address", lookup.address());
		RunningService.createUser("zed", "secret", "Clerk", "Manager");
		token = RunningService.login("zed", "secret");
	}

	@AfterAll
	static void stopTheStandIn() {
		lookup.close();
	}

	/**
	 * Inserts a player with fixed first and last names; a null zipcode leaves the column NULL.
	 */
	private static void player(long accountNumber, String address, String city, String state, String zipcode) throws Throwable {
		RunningService.start().getConnector().executeUpdate(null, null,
				"INSERT INTO Players (AccountNumber, FirstName, LastName, Address1, City, State, Zipcode) VALUES (?,?,?,?,?,?,?)",
				accountNumber, "First", "Last", address, city, state, zipcode);
	}

	/**
	 * Reads the first matching row, so it fails if the account number was never inserted.
	 */
	private static String zipcode(long accountNumber) throws Throwable {
		return RunningService.start().getConnector().executeQuery(null, null, "SELECT Zipcode FROM Players WHERE AccountNumber=?", accountNumber)
				.getRow(0).getVARCHAR("Zipcode");
	}

	@Test
	void missingZipCodesAreLookedUpForASignedInUser() throws Throwable {
		// Only the first value after the state ends up stored, as the 62704 check below shows; the
		// address with an ampersand must still match at the lookup.
		lookup.register("12 Oak & Elm Ave", "Springfield", "IL", "62704", "1234");
		lookup.register("9 Lake St", "Peoria", "IL", "61602", "");
		player(3001, "12 Oak & Elm Ave", "Springfield", "IL", null);
		// An empty zipcode is repaired just like a NULL one.
		player(3002, "9 Lake St", "Peoria", "IL", "");
		// A player whose zip code is already set keeps it.
		player(3003, "9 Lake St", "Peoria", "IL", "60000");
		// Without a city this player keeps a NULL zip code after the report.
		player(3004, "9 Lake St", null, "IL", null);

		// Without a session the report redirects, and the check after it shows it changed nothing.
		assertEquals(302, get("/report/fixZip", null).statusCode());
		assertNull(zipcode(3001));
		String page = get("/report/fixZip", token).body();
		assertTrue(page.contains("FIX ZIP"), page);
		assertEquals("62704", zipcode(3001));
		assertEquals("61602", zipcode(3002));
		assertEquals("60000", zipcode(3003));
		assertNull(zipcode(3004));
	}

	@Test
	void anAddressTheLookupDoesNotKnowKeepsItsZipCodeEmpty() throws Throwable {
		player(3101, "1 Nowhere Rd", "Springfield", "IL", null);
		assertEquals(200, get("/report/fixZip", token).statusCode());
		// The report still answers 200 when the lookup knows no match, and the zip code stays
		// NULL.
		assertNull(zipcode(3101));
	}

}
