/*
 * Count of units at one denomination: an int denomination with a long count.
 */
package com.beldara.messaging.pos;

public class DenominationCount {
	public int Denomination;
	public long Count;

}
