/*
 * Immutable pair of a ResultCode and a message; the one-argument constructor leaves the message
 * null.
 */
package com.beldara.commands.antares;

public class ExecuteResult
{
	final public ResultCode	resultCode;
	final public String		message;

	public ExecuteResult(ResultCode resultCode, String result)
	{
		super();
		this.resultCode = resultCode;
		this.message = result;
	}

	public ExecuteResult(ResultCode resultCode)
	{
		this(resultCode, null);
	}

}
