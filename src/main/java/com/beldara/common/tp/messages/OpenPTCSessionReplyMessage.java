/*
 * Reply to opening a PTC session; it has the same fields as the PIN session reply, plus the PTC
 * string at index 10. The success constructor relies on Reply's no-argument constructor for Status
 * Success and message "OK". The failure constructor sets SessionID to -1, zeroes every number and
 * leaves both lines and PTC null.
 */
package com.beldara.common.tp.messages;

import com.nova.reflect.FieldOrder;

public class OpenPTCSessionReplyMessage extends Reply
{
   @FieldOrder(0) public final long SessionID;
   @FieldOrder(1) public final long CashableBalance;
   @FieldOrder(2) public final long NonCashableBalance;
   @FieldOrder(3) public final long GenericBalance;
   @FieldOrder(4) public final String Line1;
   @FieldOrder(5) public final String Line2;

   /**
    * Non-cashable points come at index 6 and cashable points at 7, while the constructor takes
    * cashable first.
    */
   @FieldOrder(6) public final long NonCashablePointBalance;
   @FieldOrder(7) public final long CashablePointBalance;
   @FieldOrder(8) public final double SalesToPointsFactor;
   @FieldOrder(9) public final double PointsToCreditsFactor;
   @FieldOrder(10) public final String PTC;

   /**
    * PTC is the last parameter, and GenericBalance is the sixth, after both point balances, which
    * differs from the FieldOrder sequence.
    */
   public OpenPTCSessionReplyMessage(long SessionID, long CashableBalance, long NonCashableBalance,
       long CashablePointBalance, long NonCashablePointBalance, long GenericBalance, String Line1, String Line2,
       double SalesToPointsFactor, double PointsToCreditsFactor, String PTC)
   {
      super();
      this.SessionID = SessionID;
      this.CashableBalance = CashableBalance;
      this.NonCashableBalance = NonCashableBalance;
      this.CashablePointBalance = CashablePointBalance;
      this.NonCashablePointBalance = NonCashablePointBalance;
      this.GenericBalance = GenericBalance;
      this.Line1 = Line1;
      this.Line2 = Line2;
      this.SalesToPointsFactor = SalesToPointsFactor;
      this.PointsToCreditsFactor = PointsToCreditsFactor;
      this.PTC = PTC;
   }

   /**
    * A receiver must check Status before using PTC, which is null here.
    */
   public OpenPTCSessionReplyMessage(Status Status, String StatusMessage)
   {
      super(Status, StatusMessage);
      this.SessionID = -1;
      this.CashableBalance = 0;
      this.NonCashableBalance = 0;
      this.CashablePointBalance = 0;
      this.NonCashablePointBalance = 0;
      this.GenericBalance = 0;
      Line1 = null;
      Line2 = null;
      this.SalesToPointsFactor = 0;
      this.PointsToCreditsFactor = 0;
      PTC = null;
   }
}
