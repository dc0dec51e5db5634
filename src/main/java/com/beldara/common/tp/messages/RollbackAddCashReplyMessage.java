/*
 * Reply to a cash-add rollback, carrying the three balances left afterwards.
 */
package com.beldara.common.tp.messages;

import com.nova.reflect.FieldOrder;

public class RollbackAddCashReplyMessage extends Reply
{
   @FieldOrder(0) public final long CashableCashBalance;
   @FieldOrder(1) public final long NonCashableCashBalance;
   @FieldOrder(2) public final long GenericBalance;

   public RollbackAddCashReplyMessage(long CashableCashBalance, long NonCashableCashBalance, long GenericBalance)
   {
      super();
      this.CashableCashBalance = CashableCashBalance;
      this.NonCashableCashBalance = NonCashableCashBalance;
      this.GenericBalance = GenericBalance;
   }

   /**
    * Failure form: all three balances are 0, so only Status shows the rollback failed.
    */
   public RollbackAddCashReplyMessage(Status Status, String StatusMessage)
   {
      super(Status, StatusMessage);
      this.CashableCashBalance = 0;
      this.NonCashableCashBalance = 0;
      this.GenericBalance = 0;
   }
}
