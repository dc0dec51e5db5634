/*
 * Instructions for a job, a nextMs value, and a timeout defaulting to 1800000.
 */
package com.beldara.commands.antares;

public class ProgramResponse
{
	public Instruction[]	instructions;
	public String			job;
	public long				nextMs;
	public int 				timeout = 1800000;
}
