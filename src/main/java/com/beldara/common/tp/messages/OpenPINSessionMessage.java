/*
 * Request to open a session on a machine using a PIN.
 */
package com.beldara.common.tp.messages;

public class OpenPINSessionMessage extends Request
{
   public long VendorID;
   public long EGMID;
   public String PIN;
}
