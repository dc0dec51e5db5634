package com.beldara.lgs.commands;

/**
 * Selects site variables by name through the Names array.
 */
public class GetSiteVariablesRequest {

	public String[] Names;	// If null, then get all variables
}
