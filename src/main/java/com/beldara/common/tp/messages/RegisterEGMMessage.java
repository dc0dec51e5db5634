/*
 * Request to register a machine, giving its unique ID, name, serial number and location.
 */
package com.beldara.common.tp.messages;

public class RegisterEGMMessage extends Request
{
   public long VendorID;
   public String UniqueID;
   public String EGMName;
   public String EGMSerialNumber;
   public String EGMLocation;
}
