/*
 * Player profile fields for account creation; every field is a nullable string, including Picture
 * and ID, so absent values arrive as null.
 */
package com.beldara.messaging.pos;

public class CreatePlayerAccountRequest {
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
	
}
