/*
 * Result codes an ExecuteResult can carry, from NORMAL through TIMEOUT.
 */
package com.beldara.commands.antares;

public enum ResultCode
{
	NORMAL,
	UPGRADED,
	INVALID_PARAMETER_LENGTH,
	INVALID_PARAMETER,
	UNKNOWN_INSTRUCTION,
	ERROR,
	HALT,
	EXCEPTION,
	INVALID,
	TIMEOUT
}
