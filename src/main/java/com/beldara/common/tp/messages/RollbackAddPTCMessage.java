/*
 * Request to roll back adding a PTC to a session.
 */
package com.beldara.common.tp.messages;

public class RollbackAddPTCMessage extends Request
{
   public long VendorID;
   public long EGMID;
   public long SessionID;
   public String PTC;
}
