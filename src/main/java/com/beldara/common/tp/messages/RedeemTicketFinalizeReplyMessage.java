/*
 * Reply to finalizing a ticket redemption: account balances (indices 0 to 2) and the ticket's
 * amounts (3 to 5). The success constructor relies on Reply's no-argument constructor for Status
 * Success and message "OK".
 */
package com.beldara.common.tp.messages;

import com.nova.reflect.FieldOrder;

public class RedeemTicketFinalizeReplyMessage extends Reply
{
   @FieldOrder(0) public final long CashableBalance;
   @FieldOrder(1) public final long NonCashableBalance;
   @FieldOrder(2) public final long GenericBalance;
   @FieldOrder(3) public final long TicketCashableAmount;
   @FieldOrder(4) public final long TicketNonCashableAmount;
   @FieldOrder(5) public final long TicketGenericAmount;

   public RedeemTicketFinalizeReplyMessage(long CashableBalance, long NonCashableBalance, long GenericBalance,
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
    * Every amount is 0 on failure; unlike the issue finalize reply, this reply has no resend flag.
    */
   public RedeemTicketFinalizeReplyMessage(Status Status, String StatusMessage)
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
