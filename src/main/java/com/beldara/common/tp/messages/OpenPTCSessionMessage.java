/*
 * Request to open a PTC session on a machine, keyed by PIN.
 */
package com.beldara.common.tp.messages;

public class OpenPTCSessionMessage extends Request
{
   public long VendorID;
   public long EGMID;
   public String PIN;
}
