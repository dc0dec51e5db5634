/*
 * Request to finalize an issued ticket, reporting through Success whether issuing worked.
 */
package com.beldara.common.tp.messages;

public class IssueTicketFinalizeMessage extends Request
{
   public long VendorID;
   public long TicketID;
   public boolean Success;
}
