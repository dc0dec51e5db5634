/*
 * Draws 500 PINs with arguments 2 and 4 and checks that each has four characters, does not start
 * with '0' and repeats no character.
 */
package com.beldara.algorithms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class RNGTest {

	@Test
	void pinHasTheDigitsAskedForAndNoDigitReachesTheRepeatLimit() {
		RNG random = new RNG();
		// Many draws make a rule that holds only by chance likely to fail at least once.
		for (int i = 0; i < 500; i++) {
			String pin = random.generateRandomPIN(2, 4);
			assertEquals(4, pin.length(), pin);
			assertNotEquals('0', pin.charAt(0), pin);
			assertTrue(pin.chars().distinct().count() == 4, pin);
		}
	}

}
