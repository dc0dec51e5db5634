/*
 * Response to a player update that carries only the status and message passed to BaseResponse.
 */
package com.beldara.messaging.pos;

public class UpdatePlayerInfoResponse extends BaseResponse {

	public UpdatePlayerInfoResponse(ResponseStatus status, String message) {
		super(status, message);
	}


}
