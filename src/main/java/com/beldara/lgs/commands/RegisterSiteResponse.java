/*
 * Returns a registered site's id and address details, its PIN roles and branding, and a final
 * status set by the constructor; every other field starts at 0 or null.
 */
package com.beldara.lgs.commands;

import org.ralledor.annotations.Description;

public class RegisterSiteResponse{

	//Unique id of the given site
	public long SiteID;
	public String SiteName;
	public String SiteAddress;
	public String SiteCity;
	public String SiteZip;
	public String SiteState;
	
	public PINRoles[] PINRoles;
	public Branding Branding;
	
	@Description("Status after the execution of the request.")
	public final ResponseStatus ResponseStatus;
	
	public RegisterSiteResponse(com.beldara.lgs.commands.ResponseStatus ResponseStatus) {
		this.ResponseStatus = ResponseStatus;
	}
}
