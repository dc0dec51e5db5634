/*
 * Checks that KeyValueStore reads null for an unwritten key, that a later write replaces the
 * earlier value, and that a typed read converts the stored text.
 */
package org.ralledor.sqldb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class KeyValueStoreTest {

	@Test
	void valuesAreWrittenReplacedAndReadBack() throws Throwable {
		// A new connector empties the database first, so the key starts unwritten.
		KeyValueStore store = new KeyValueStore(StandInDatabase.connector(), "kv", "cogas");
		assertNull(store.read(null, "TimeZone"));
		store.write(null, "TimeZone", "America/Chicago");
		store.write(null, "TimeZone", "America/New_York");
		assertEquals("America/New_York", store.read(null, "TimeZone"));
		store.write(null, "startOfDayOffset", "120");
		// The text "120" is read back as a Long.
		assertEquals(Long.valueOf(120), store.read(null, "startOfDayOffset", Long.class));
	}

}
