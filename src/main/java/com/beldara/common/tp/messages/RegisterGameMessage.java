/*
 * Request to register a game under a unique ID and name.
 */
package com.beldara.common.tp.messages;

public class RegisterGameMessage extends Request
{
   public long VendorID;
   public String UniqueID;
   public String GameName;
}
