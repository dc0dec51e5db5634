/*
 * User lookup by nullable numeric ID or by user name.
 */
package com.beldara.messaging.pos;

public class GetUserRequest {
	public Long UserID;
	public String User;
	
}
