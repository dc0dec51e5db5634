/*
 * Request to spend an amount on sweepstakes entries within a session.
 */
package com.beldara.common.tp.messages;

public class PurchaseSweepstakesEntriesMessage extends Request
{
   public long VendorID;
   public long SessionID;
   public long EGMID;

   public long amount;
}
