package com.beldara.lgs.commands;

/**
 * Carries only the site name; no other site data is sent.
 */
public class RegisterSiteRequest {
	
	//Name of the site to be registered
	public String SiteName;
}
