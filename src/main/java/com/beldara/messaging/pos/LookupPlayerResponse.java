package com.beldara.messaging.pos;

public class LookupPlayerResponse extends BaseResponse {
	public LookupPlayerResponse(ResponseStatus responseStatus, String message) {
		super(responseStatus, message);
	}
	/**
	 * One page of matches; pass Continuation back to fetch the next page.
	 */
	public LookupPlayerInfo[] PlayerInfos;
	public Long Continuation; //	Positive if there are more items to retrieve.
}
