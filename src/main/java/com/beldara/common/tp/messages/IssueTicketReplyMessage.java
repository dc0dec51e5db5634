/*
 * Reply to a ticket issue request, carrying what a printed ticket needs: the ticket ID, site name
 * and address lines, amounts in three parts, a barcode, device details and two date strings. Dates
 * arrive already formatted as strings, so this class does no date handling. The success
 * constructor takes all thirteen values positionally and relies on Reply's no-argument constructor
 * for Status Success and message "OK".
 */
package com.beldara.common.tp.messages;

import com.nova.reflect.FieldOrder;

public class IssueTicketReplyMessage extends Reply
{
   /**
    * Set to -1 by the failure constructor, so a negative ID marks a reply that carries no ticket.
    */
   @FieldOrder(0) public final long TicketID;

   @FieldOrder(1) public final String SiteName;
   @FieldOrder(2) public final String SiteAddress;
   @FieldOrder(3) public final String SiteCityStateZip;

   @FieldOrder(4) public final long CashableAmount;
   @FieldOrder(5) public final long NonCashableAmount;
   @FieldOrder(6) public final long GenericAmount;

   @FieldOrder(7) public final String Barcode;

   @FieldOrder(8) public final String DeviceName;
   @FieldOrder(9) public final String Location;
   @FieldOrder(10) public final String SerialNumber;
   @FieldOrder(11) public final String PrintedDate;
   @FieldOrder(12) public final String ExpirationDate;

   /**
    * Parameter order matches FieldOrder 0 to 12; with this many adjacent String parameters,
    * swapping two of them still compiles, so callers must keep the order.
    */
   public IssueTicketReplyMessage(long TicketID, String SiteName, String SiteAddress, String SiteCityStateZip,
       long CashableAmount, long NonCashableAmount, long GenericAmount, String Barcode, String DeviceName,
       String Location, String SerialNumber, String PrintedDate, String ExpirationDate)
   {
      super();
      this.TicketID = TicketID;
      this.SiteName = SiteName;
      this.SiteAddress = SiteAddress;
      this.SiteCityStateZip = SiteCityStateZip;
      this.CashableAmount = CashableAmount;
      this.NonCashableAmount = NonCashableAmount;
      this.GenericAmount = GenericAmount;
      this.Barcode = Barcode;
      this.DeviceName = DeviceName;
      this.Location = Location;
      this.SerialNumber = SerialNumber;
      this.PrintedDate = PrintedDate;
      this.ExpirationDate = ExpirationDate;
   }

   /**
    * Failure form: TicketID is -1, the amounts are 0 and every String is null, so a receiver that
    * prints text without checking Status would meet nulls.
    */
   public IssueTicketReplyMessage(Status Status, String StatusMessage)
   {
      super(Status, StatusMessage);
      this.TicketID = -1;
      SiteName = null;
      SiteAddress = null;
      SiteCityStateZip = null;
      CashableAmount = 0;
      NonCashableAmount = 0;
      GenericAmount = 0;
      Barcode = null;
      DeviceName = null;
      Location = null;
      SerialNumber = null;
      PrintedDate = null;
      ExpirationDate = null;
   }
}
