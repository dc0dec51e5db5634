/*
 * Reply to opening a PIN session: a session ID, three balances, two text lines, two point balances
 * and two conversion factors. There are three constructors: a full one, a short one for balances
 * only, and a failure one. Both success constructors rely on Reply's no-argument constructor for
 * Status Success and message "OK". The failure constructor sets SessionID to -1 as its marker.
 */
package com.beldara.common.tp.messages;

import com.nova.reflect.FieldOrder;

public class OpenPINSessionReplyMessage extends Reply
{
   @FieldOrder(0) public final long SessionID;
   @FieldOrder(1) public final long CashableBalance;
   @FieldOrder(2) public final long NonCashableBalance;
   @FieldOrder(3) public final long GenericBalance;
   @FieldOrder(4) public final String Line1;
   @FieldOrder(5) public final String Line2;

   /**
    * In FieldOrder the non-cashable point balance (6) comes before the cashable one (7), the
    * reverse of the constructor's parameter order.
    */
   @FieldOrder(6) public final long NonCashablePointBalance;
   @FieldOrder(7) public final long CashablePointBalance;
   @FieldOrder(8) public final double SalesToPointsFactor;
   @FieldOrder(9) public final double PointsToCreditsFactor;

   /**
    * Both point balances are longs and sit next to each other, so swapping them still compiles;
    * the cashable value is the fourth argument and the non-cashable value the fifth, and
    * GenericBalance comes after both even though its FieldOrder index is 3.
    */
   public OpenPINSessionReplyMessage(long SessionID, long CashableBalance, long NonCashableBalance,
       long CashablePointBalance, long NonCashablePointBalance, long GenericBalance, String Line1, String Line2,
       double SalesToPointsFactor, double PointsToCreditsFactor)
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
   }

   /**
    * Short form: both point balances and both factors are 0, and both lines are null, so points
    * cannot be redeemed through a reply built this way.
    */
   public OpenPINSessionReplyMessage(long SessionID, long CashableBalance, long NonCashableBalance, long GenericBalance)
   {
      super();
      this.SessionID = SessionID;
      this.CashableBalance = CashableBalance;
      this.NonCashableBalance = NonCashableBalance;
      this.CashablePointBalance = 0;
      this.NonCashablePointBalance = 0;
      this.GenericBalance = GenericBalance;
      this.Line1 = null;
      this.Line2 = null;
      this.SalesToPointsFactor = 0;
      this.PointsToCreditsFactor = 0;
   }

   /**
    * SessionID -1 and every balance and factor 0; only Status distinguishes this from a real empty
    * session.
    */
   public OpenPINSessionReplyMessage(Status Status, String StatusMessage)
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
   }
}
