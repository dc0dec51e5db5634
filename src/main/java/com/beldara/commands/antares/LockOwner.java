/*
 * Three lock ownership states: none, this side, or other.
 */
package com.beldara.commands.antares;

public enum LockOwner
{
	NONE,
	THIS,
	OTHER
}
