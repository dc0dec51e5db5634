/*
 * Holds one player account's profile fields, used both as input to account creation and as the row
 * type SelectAllPlayerAccounts fills.
 */
package com.beldara.common.db.player;

import org.ralledor.annotations.MaxLength;

public class PlayerAccountInfo
	{
	public long PlayerID;
	public String PlayerIdentifier;
	@MaxLength (10) public String Saluation;
	@MaxLength (10) public String FirstName;
	@MaxLength (10) public String LastName;
	@MaxLength (256) public String NickName;
	@MaxLength (512) public String Address1;
	@MaxLength (512) public String Address2;
	@MaxLength (256) public String City;
	@MaxLength (50) public String State;
	@MaxLength (10) public String Zip;
	@MaxLength (256) public String Country;
	
	@MaxLength (50) public String DL_State;
	@MaxLength (50) public String DL_Number;
	/**
	 * Base64 text; CreatePlayerAccount decodes it to bytes and sends an empty array when it is
	 * null.
	 */
	public String DriverLicenseImage;
	}
