/*
 * Request to issue a ticket; the requested amounts are boxed Longs and may be null.
 */
package com.beldara.common.tp.messages;

public class IssueTicketMessage extends Request
{
   public long VendorID;
   public long EGMID;
   public Long RequestedCashableAmount;
   public Long RequestedNonCashableAmount;
}
