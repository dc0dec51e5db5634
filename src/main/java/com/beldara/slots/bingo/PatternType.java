/*
 * Three categories; getBingoPatterns tags each pattern it reads with one.
 */
package com.beldara.slots.bingo;

public enum PatternType
{
	NORMAL,

	FREESPIN,

	PROGRESSIVE
}
