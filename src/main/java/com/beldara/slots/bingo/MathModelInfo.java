/*
 * Declares an empty class that holds no fields or behaviour.
 */
package com.beldara.slots.bingo;

public class MathModelInfo
{
	
}
