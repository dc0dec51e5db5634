/*
 * Player profile entry in lookup and listing pages; it has the same profile fields as
 * GetPlayerInfoResponse but no balances.
 */
package com.beldara.messaging.pos;

public class LookupPlayerInfo {
	public String Salutation;
	public String FirstName;
	public String LastName;
	public String NickName;
	public String Address1;
	public String Address2;
	public String City;
	public String State;
	public String Zipcode;
	public String Country;
	public String Phone;
	public String Email;
	public String Notes;
	public String Picture;
	public String ID;	// Special ID Code. Not necessarily government.
	/**
	 * Null when unset; PlayerState.fromValue maps short codes 0 to 4.
	 */
	public PlayerState PlayerState;
	public long AccountNumber;
	public long Created;
	public String CurrentPIN;
}
