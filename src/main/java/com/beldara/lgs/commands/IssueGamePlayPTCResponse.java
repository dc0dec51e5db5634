/*
 * Carries the details of an issued PTC ticket: print and void date and time as strings, days until
 * expiry, site details, the PTC in raw and formatted form, and the ticket ID. It also holds ticket
 * and session balances and a status set by the constructor.
 */
package com.beldara.lgs.commands;

public class IssueGamePlayPTCResponse {

	public String PrintDate;
	public String PrintTime;
	public String VoidDate;
	public String VoidTime;
	public int ExpirationDays;

	public long SiteID;
	public String SiteName;
	public String SiteAddress;
	public String SiteCity;
	public String SiteZip;
	public String SiteState;
	public String SiteContact;
	
	public String PTC;
	
	public String FormattedPTC;
	
	public long TicketID;

	public long TicketCashableCashBalance;
	public long TicketNonCashableCashBalance;
	public long SessionCashableCashBalance;
	public long SessionNonCashableCashBalance;

	public String PrintLocation;
	public String PrintGameTerminalName;

	public final ResponseStatus ResponseStatus;
	
	public IssueGamePlayPTCResponse(ResponseStatus ResponseStatus) {
		this.ResponseStatus = ResponseStatus;
	}
}
