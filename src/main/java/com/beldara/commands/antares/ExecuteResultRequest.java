/*
 * A job identifier sent with an array of ExecuteResult entries.
 */
package com.beldara.commands.antares;

public class ExecuteResultRequest
{
	public String			job;
	public ExecuteResult[]	results;
}
