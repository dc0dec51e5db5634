/*
 * Full player record: the LookupPlayerInfo profile fields plus four balances, all assigned after
 * the status-carrying constructor.
 */
package com.beldara.messaging.pos;

public class GetPlayerInfoResponse extends BaseResponse {
	public GetPlayerInfoResponse(ResponseStatus responseStatus, String message) {
		super(responseStatus, message);
	}
	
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
	 * Enum whose getName gives the display label; for example, SelfBanned shows as "Self Banned".
	 */
	public PlayerState PlayerState;
	public long AccountNumber;
	public long Created;
	public String CurrentPIN;
	
	/**
	 * Cash and points balances, each split into cashable and non-cashable.
	 */
	public long CashableCashBalance;
	public long NonCashableCashBalance;
	public long CashablePointBalance;
	public long NonCashablePointBalance;
	
}
