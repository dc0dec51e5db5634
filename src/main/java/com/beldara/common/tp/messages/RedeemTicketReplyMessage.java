/*
 * Reply to a ticket redemption, carrying account balances and the ticket's three amounts; the
 * fields match those of the finalize reply. The success constructor takes the six longs in
 * FieldOrder order, balances first.
 */
package com.beldara.common.tp.messages;

import com.nova.reflect.FieldOrder;

public class RedeemTicketReplyMessage extends Reply
{
   @FieldOrder(0) public final long CashableBalance;
   @FieldOrder(1) public final long NonCashableBalance;
   @FieldOrder(2) public final long GenericBalance;
   @FieldOrder(3) public final long TicketCashableAmount;
   @FieldOrder(4) public final long TicketNonCashableAmount;
   @FieldOrder(5) public final long TicketGenericAmount;

   public RedeemTicketReplyMessage(long CashableBalance, long NonCashableBalance, long GenericBalance,
       long TicketCashableAmount, long TicketNonCashableAmount, long TicketGenericAmount)
   {
      super();
      this.CashableBalance = CashableBalance;
      this.NonCashableBalance = NonCashableBalance;
      this.GenericBalance = GenericBalance;
      this.TicketCashableAmount = TicketCashableAmount;
      this.TicketNonCashableAmount = TicketNonCashableAmount;
      this.TicketGenericAmount = TicketGenericAmount;
   }

   /**
    * Failure form: every balance and amount is 0, so Status must be checked first.
    */
   public RedeemTicketReplyMessage(Status Status, String StatusMessage)
   {
      super(Status, StatusMessage);
      this.CashableBalance = 0;
      this.NonCashableBalance = 0;
      this.GenericBalance = 0;
      TicketCashableAmount = 0;
      TicketNonCashableAmount = 0;
      TicketGenericAmount = 0;
   }
}
