/*
 * Final status and message, set once by the constructor; subclasses pass both through super.
 */
package com.beldara.messaging.pos;

public class BaseResponse {
	public final ResponseStatus ResponseStatus;
	public final String Message;

	public BaseResponse(ResponseStatus responseStatus, String message) {
		ResponseStatus = responseStatus;
		Message = message;
	}
}
