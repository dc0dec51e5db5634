/*
 * Wraps a grid of card numbers stored as bytes; getNumbers returns the same array that was passed
 * in.
 */
package com.beldara.slots.bingo;

public class BingoCard
{
	private final byte[][] numbers;

	public BingoCard(byte[][] numbers)
	{
		this.numbers = numbers;
	}

	public byte[][] getNumbers()
	{
		return numbers;
	}
}
