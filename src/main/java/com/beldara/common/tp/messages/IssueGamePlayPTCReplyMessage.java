/*
 * Carries the result of issuing a PTC for game play: the PTC string, ticket and session balances
 * split into cashable and non-cashable parts, two instant values, a ticket ID and an amount. The
 * first constructor fills every field for success; it relies on Reply's no-argument constructor,
 * which sets Status to Success and StatusMessage to "OK". The second passes a status and message
 * up, sets every number to 0 and leaves PTC null.
 */
package com.beldara.common.tp.messages;

import com.nova.reflect.FieldOrder;

public class IssueGamePlayPTCReplyMessage extends Reply
{
   // ptc
   @FieldOrder(0) public final String      PTC;
   // balances
   @FieldOrder(1) public final long    TicketCashableCashBalance;
   @FieldOrder(2) public final long    TicketNonCashableCashBalance;
   
   @FieldOrder(3) public final long    ClosedInstantMs;
   @FieldOrder(4) public final long    ExpireInstantMs;
   
   @FieldOrder(5) public final long    TicketID;
   
   @FieldOrder(6) public final long    SessionCashableCashBalance;
   @FieldOrder(7) public final long    SessionNonCashableCashBalance;
   @FieldOrder(8) public final long    Amount;

   /**
    * Parameters come in the same order as the FieldOrder indices 0 to 8; the session parameters
    * drop the word Cash but still fill the SessionCashableCashBalance and
    * SessionNonCashableCashBalance fields.
    */
   public IssueGamePlayPTCReplyMessage(
                                       String PTC,
                                       long TicketCashableCashBalance,
                                       long TicketNonCashableCashBalance,
                                       long ClosedInstantMs,
                                       long ExpireInstantMs,
                                       long TicketID,
                                       long SessionCashableBalance,
                                       long SessionNonCashableBalance,
                                       long amount)
   {
      super();
      this.TicketCashableCashBalance = TicketCashableCashBalance;
      this.TicketNonCashableCashBalance = TicketNonCashableCashBalance;
      this.PTC = PTC;
      this.ClosedInstantMs = ClosedInstantMs;
      this.ExpireInstantMs = ExpireInstantMs;
      this.TicketID = TicketID;
      this.SessionCashableCashBalance = SessionCashableBalance;
      this.SessionNonCashableCashBalance = SessionNonCashableBalance;
      this.Amount = amount;
   }

   /**
    * A 0 here cannot be told apart from a real zero balance, so only Status shows that the reply
    * failed.
    */
   public IssueGamePlayPTCReplyMessage(Status Status, String StatusMessage)
   {
      super(Status, StatusMessage);
      TicketCashableCashBalance = 0;
      TicketNonCashableCashBalance = 0;
      SessionCashableCashBalance = 0;
      SessionNonCashableCashBalance = 0;
      PTC = null;
      ClosedInstantMs = 0;
      ExpireInstantMs = 0;
      TicketID = 0;
      Amount=0;
   }
}
