/*
 * Checks PlayerDatabase on the shared example database. Accounts created with CreatePlayerAccount
 * are found by identifier, by a PIN from PINGenerator, and in SelectAllPlayerAccounts. A driver
 * licence image given as base64 is stored as bytes. The second test fixes how an unknown
 * identifier and text that is not base64 surface.
 */
package com.beldara.common.db.player;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import com.beldara.algorithms.PINGenerator;
import com.beldara.common.db.ExampleDatabase;

class PlayerDatabaseTest {

	private static PlayerAccountInfo info(String firstName, String image) {
		PlayerAccountInfo info = new PlayerAccountInfo();
		info.FirstName = firstName;
		info.LastName = "Lee";
		info.DriverLicenseImage = image;
		return info;
	}

	@Test
	void accountsAreReadBackByIdentifierAccountNumberAndAllTogether() throws Throwable {
		PlayerDatabase players = new PlayerDatabase(ExampleDatabase.connector());
		CreatePlayerAccountResponse ann = players.CreatePlayerAccount(null, info("Ann", null));
		// The image is passed as base64 text; the raw query below expects the decoded bytes in
		// PlayerDriverLicenseImages.
		CreatePlayerAccountResponse bob = players.CreatePlayerAccount(null, info("Bob", "aW1hZ2U="));

		CreatePlayerAccountResponse read = players.GetPlayerAccount(null, bob.Identifier);
		assertEquals(bob.PlayerID, read.PlayerID);
		assertEquals(bob.Identifier, read.Identifier);
		assertEquals(ann.PlayerID, players.GetPlayerIDFromPlayerIdentifier(null, ann.Identifier));
		assertArrayEquals("image".getBytes(StandardCharsets.US_ASCII), players.getConnector()
				.executeQuery(null, null, "SELECT DriverLicenseImage FROM PlayerDriverLicenseImages WHERE PlayerID=?", bob.PlayerID).getRow(0).getVARBINARY("DriverLicenseImage"));

		PINGenerator pins = new PINGenerator(players.getConnector(), 8, 3, 10);
		String pin = pins.generate(null, ann.PlayerID, "clerk");
		assertEquals(ann.PlayerID, players.GetPlayerIDFromAccountNumber(null, pin));
		// regenerate replaces the player's PIN: the new one resolves to the same player and the
		// old one resolves to null.
		String newPin = pins.regenerate(null, ann.PlayerID, "clerk");
		assertEquals(ann.PlayerID, players.GetPlayerIDFromAccountNumber(null, newPin));
		assertNull(players.GetPlayerIDFromAccountNumber(null, pin));

		// Only the two accounts created above exist, and they come back in creation order.
		PlayerAccountInfo[] all = players.SelectAllPlayerAccounts(null);
		assertEquals(2, all.length);
		assertEquals("Ann " + ann.Identifier + ", Bob " + bob.Identifier, all[0].FirstName + " " + all[0].PlayerIdentifier + ", " + all[1].FirstName + " " + all[1].PlayerIdentifier);
	}

	@Test
	void unknownAccountAndImageNotInBase64AreAnsweredAsTheWrapperHandlesThem() throws Throwable {
		PlayerDatabase players = new PlayerDatabase(ExampleDatabase.connector());
		assertNull(players.GetPlayerIDFromPlayerIdentifier(null, "unknown"));
		// GetPlayerAccount throws ArrayIndexOutOfBoundsException for an unknown identifier, while
		// GetPlayerIDFromPlayerIdentifier returns null.
		assertThrows(ArrayIndexOutOfBoundsException.class, () -> players.GetPlayerAccount(null, "unknown"));
		// Decoding fails with IllegalArgumentException before any row is written, as the count
		// query after it confirms.
		assertThrows(IllegalArgumentException.class, () -> players.CreatePlayerAccount(null, info("Cy", "not base64!")));
		assertEquals(0, players.getConnector().executeQuery(null, null, "SELECT PlayerID FROM PlayerAccount WHERE FirstName=?", "Cy").size());
	}

}
