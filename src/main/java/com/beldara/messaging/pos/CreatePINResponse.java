/*
 * Carries the PIN produced for a CreatePINRequest, plus base status.
 */
package com.beldara.messaging.pos;

public class CreatePINResponse extends BaseResponse {
	public String PIN;

	public CreatePINResponse(ResponseStatus responseStatus,
			String message) {
		super(responseStatus, message);
	};
}
