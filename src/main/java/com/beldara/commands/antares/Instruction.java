/*
 * One OperationCode together with its string parameters.
 */
package com.beldara.commands.antares;

public class Instruction
{
	public OperationCode	code;
	public String[]			parameters;
}
