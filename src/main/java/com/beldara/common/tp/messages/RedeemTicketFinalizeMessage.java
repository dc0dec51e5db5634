/*
 * Request to finalize a ticket redemption identified by its barcode.
 */
package com.beldara.common.tp.messages;

public class RedeemTicketFinalizeMessage extends Request
{
   public long VendorID;

   public String BarCode;

   public boolean Success;
}
