/*
 * Reply to a sweepstakes purchase, carrying the balances left after it.
 */
package com.beldara.common.tp.messages;

import com.nova.reflect.FieldOrder;

public class PurchaseSweepstakesEntriesReplyMessage extends Reply
{
   @FieldOrder(0) public final long CashableBalance;
   @FieldOrder(1) public final long NonCashableBalance;
   @FieldOrder(2) public final long GenericBalance;

   public PurchaseSweepstakesEntriesReplyMessage(long CashableBalance, long NonCashableBalance, long GenericBalance)
   {
      super();
      this.CashableBalance = CashableBalance;
      this.NonCashableBalance = NonCashableBalance;
      this.GenericBalance = GenericBalance;
   }

   /**
    * Failure form: all three balances are 0, so Status alone tells a failure from a real empty
    * account.
    */
   public PurchaseSweepstakesEntriesReplyMessage(Status Status, String StatusMessage)
   {
      super(Status, StatusMessage);
      this.CashableBalance = 0;
      this.NonCashableBalance = 0;
      this.GenericBalance = 0;
   }
}
