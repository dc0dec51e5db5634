/*
 * Reply to finalizing a ticket issue: account balances after the step, the ticket's own amounts in
 * three parts, and a resend flag. The success constructor relies on Reply's no-argument
 * constructor for Status Success and message "OK"; the failure constructor zeroes every amount.
 */
package com.beldara.common.tp.messages;

import com.nova.reflect.FieldOrder;

public class IssueTicketFinalizeReplyMessage extends Reply
{
   @FieldOrder(0) public final long CashableBalance;
   @FieldOrder(1) public final long NonCashableBalance;
   @FieldOrder(2) public final long GenericBalance;
   
   @FieldOrder(3) public final long TicketCashableAmount;
   @FieldOrder(4) public final long TicketNonCashableAmount;
   @FieldOrder(5) public final long TicketGenericAmount;
   
   /**
    * Index 6 is the last in the order, after the three account balances (0 to 2) and the three
    * ticket amounts (3 to 5).
    */
   @FieldOrder(6) public final boolean WasResend;

   public IssueTicketFinalizeReplyMessage(long CashableBalance, long NonCashableBalance, long GenericBalance,
       long TicketCashableAmount, long TicketNonCashableAmount, long TicketGenericAmount, boolean WasResend)
   {
      super();
      this.CashableBalance = CashableBalance;
      this.NonCashableBalance = NonCashableBalance;
      this.GenericBalance = GenericBalance;
      this.TicketCashableAmount = TicketCashableAmount;
      this.TicketNonCashableAmount = TicketNonCashableAmount;
      this.TicketGenericAmount = TicketGenericAmount;
      this.WasResend = WasResend;
   }

   /**
    * Sets WasResend to false as well, so a failed reply never reports a resend.
    */
   public IssueTicketFinalizeReplyMessage(Status Status, String StatusMessage)
   {
      super(Status, StatusMessage);
      this.CashableBalance = 0;
      this.NonCashableBalance = 0;
      this.GenericBalance = 0;
      TicketCashableAmount = 0;
      TicketNonCashableAmount = 0;
      TicketGenericAmount = 0;
      this.WasResend = false;
   }
}
