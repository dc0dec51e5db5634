/*
 * Holds the fields of a player account update as public, mutable fields; AccountNumber is a boxed
 * Long and PlayerState an enum reference, so either may be null.
 */
package com.beldara.messaging.pos;

public class UpdatePlayerAccountRequest {
	public Long AccountNumber; 
	public String PIN;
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
	public String ID;
	public PlayerState PlayerState;
}
