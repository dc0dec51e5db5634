/*
 * Holds a set of site variables together with a Version number for that set.
 */
package com.beldara.lgs.commands;

public class GetSiteVariablesResponse {

	public long Version;
	public SiteVariable[] Variables;
}
