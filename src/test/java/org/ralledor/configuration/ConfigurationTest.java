/*
 * Tests Configuration lookups by dotted key against a JSON document. It covers nested members, a
 * member whose own name holds a dot, defaults for missing keys, enum and JSON mapping, and added
 * values overriding the document.
 */
package org.ralledor.configuration;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class ConfigurationTest {

	/**
	 * JUnit makes a new instance per test, so add() in one test does not change the others.
	 */
	private final Configuration configuration = new Configuration("{"
			+ "\"Application\": {\"PIN\": {\"PINDigits\": 6}, \"mode\": \"SECONDS\", \"highs\": [\"A\", \"B\"]},"
			+ "\"Application.minimumAge\": \"21\","
			+ "\"SqlServer\": {\"host\": {\"cogas\": \"db.local\"}}}");

	@Test
	void dottedKeysFindNestedAndLiteralMembersElseTheDefault() {
		assertEquals(6, configuration.getIntegerValue("Application.PIN.PINDigits", 8));
		// Found as the literal top-level member "Application.minimumAge"; its text "21" is read as
		// an integer.
		assertEquals(21, configuration.getIntegerValue("Application.minimumAge", 19));
		assertEquals(5, configuration.getIntegerValue("Application.PIN.maxRepeatDigits", 5));
		assertEquals("db.local", configuration.getValue("SqlServer.host.cogas", "localhost"));
		assertEquals("localhost", configuration.getValue("SqlServer.host.other", "localhost"));
		// A key continuing past a number gives null rather than throwing.
		assertNull(configuration.getValue("Application.PIN.PINDigits.more"));
	}

	@Test
	void enumsAndJsonValuesAreMapped() {
		assertEquals(TimeUnit.SECONDS, configuration.getEnumValue("Application.mode", TimeUnit.DAYS, TimeUnit.class));
		// The highs array maps to String[].
		assertArrayEquals(new String[] { "A", "B" }, configuration.getJSONObject("Application.highs", null, String[].class));
		assertNull(configuration.getJSONObject("Application.missing", String[].class));
	}

	@Test
	void addedValuesComeBeforeTheDocument() {
		// The added 7 wins over the document's 6.
		configuration.add("Application.PIN.PINDigits", "7");
		assertEquals(7, configuration.getIntegerValue("Application.PIN.PINDigits", 8));
	}

}
