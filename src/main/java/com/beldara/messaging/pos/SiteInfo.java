/*
 * Site name, postal address and contact channels, all as nullable strings.
 */
package com.beldara.messaging.pos;

public class SiteInfo {
	public String SiteName;
	public String Address1;
	public String Address2;
	public String City;
	public String State;
	public String Zipcode;
	public String Country;
	public String Phone;
	public String Website;
	public String Email;
}
