/*
 * Describes a user's names and permission strings along with a response status.
 */
package com.beldara.messaging.pos;

public class UserInformation {
	public String UserName; 
	public String LastName; 
	public String FirstName; 
	public String[] Permissions; 
	public ResponseStatus status;
}
