/*
 * Request to redeem a ticket by barcode at a machine.
 */
package com.beldara.common.tp.messages;

public class RedeemTicketMessage extends Request
{
   public long VendorID;
   public long EGMID;

   public String BarCode;
}
