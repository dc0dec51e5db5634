/*
 * Checks FormattingUtils' text for cent amounts, names, phone numbers and spelled-out dollar
 * amounts, with negatives, blanks and out-of-range input.
 */
package com.beldara.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class FormattingUtilsTest {

	@Test
	void cashPutsTheSignBeforeTheDollarSign() {
		// Amounts are in cents: 12345 is $123.45.
		assertEquals("$123.45", FormattingUtils.formatCash(12345L));
		assertEquals("-$2.50", FormattingUtils.formatCash(-250L));
	}

	@Test
	void nameSkipsBlankParts() {
		assertEquals("Ann Lee", FormattingUtils.formatName("Ann", "Lee"));
		assertEquals("Lee", FormattingUtils.formatName("  ", "Lee"));
		assertEquals("", FormattingUtils.formatName(null, ""));
	}

	@Test
	void phoneNumberGetsDashesFromTheRight() {
		// Eleven digits split from the right as 4, 3, 3 and the rest; four digits get no dash.
		assertEquals("1-555-123-4567", FormattingUtils.formatPhoneNumber("15551234567"));
		assertEquals("1234", FormattingUtils.formatPhoneNumber("1234"));
	}

	@Test
	void dollarAmountIsSpelledOut() throws Exception {
		// 100000101 cents is $1,000,001.01.
		assertEquals("One Million And One Dollars And One Cent", FormattingUtils.formatDollarAmountAsText(100000101L));
		assertEquals("Five Cents", FormattingUtils.formatDollarAmountAsText(5L));
		// Zero has its own wording, with a lower-case "and".
		assertEquals("Zero Dollars and Cents", FormattingUtils.formatDollarAmountAsText(0L));
		assertThrows(Exception.class, () -> FormattingUtils.formatDollarAmountAsText(-1L));
		// 100_000_000_000 cents, one billion dollars, is out of range, as is any negative amount.
		assertThrows(Exception.class, () -> FormattingUtils.formatDollarAmountAsText(100_000_000_000L));
	}

}
