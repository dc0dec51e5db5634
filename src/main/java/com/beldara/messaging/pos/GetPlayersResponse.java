/*
 * One page of players, accompanied by a nullable Continuation cursor.
 */
package com.beldara.messaging.pos;

public class GetPlayersResponse extends BaseResponse {
	public GetPlayersResponse(ResponseStatus responseStatus, String message) {
		super(responseStatus, message);
	}

	public LookupPlayerInfo[] PlayerInfos;
	public Long Continuation;
}
