/*
 * User identity returned by lookup: numeric ID, user name, and first and last names.
 */
package com.beldara.messaging.pos;

public class GetUserResponse extends BaseResponse {
	public GetUserResponse(ResponseStatus responseStatus, String message) {
		super(responseStatus, message);
	}

	public long UserID;
	public String User;
	public String FirstName;
	public String lastName;

}
