/*
 * Reply to a points redemption: three account balances, two point balances and the gain from the
 * exchange. The success constructor relies on Reply's no-argument constructor for Status Success
 * and message "OK"; the failure constructor zeroes all six values.
 */
package com.beldara.common.tp.messages;

import com.nova.reflect.FieldOrder;

public class RedeemPointsReplyMessage extends Reply
{
   @FieldOrder(0) public final long CashableBalance;
   @FieldOrder(1) public final long NonCashableBalance;
   @FieldOrder(2) public final long GenericBalance;
   @FieldOrder(3) public final long NonCashablePointBalance;
   @FieldOrder(4) public final long CashablePointBalance;
   /**
    * Gain has FieldOrder 5, the last, yet it is the first constructor parameter.
    */
   @FieldOrder(5) public final long Gain;


   /**
    * The point balances come in as cashable then non-cashable, but their FieldOrder indices run
    * non-cashable (3) then cashable (4); every parameter is a long, so a wrong order still
    * compiles.
    */
   public RedeemPointsReplyMessage(long Gain, long CashableBalance, long NonCashableBalance, long GenericBalance,
       long CashablePointBalance, long NonCashablePointBalance)
   {
      super();
      this.Gain = Gain;
      this.CashableBalance = CashableBalance;
      this.NonCashableBalance = NonCashableBalance;
      this.GenericBalance = GenericBalance;
      this.NonCashablePointBalance = NonCashablePointBalance;
      this.CashablePointBalance = CashablePointBalance;
   }

   public RedeemPointsReplyMessage(Status Status, String StatusMessage)
   {
      super(Status, StatusMessage);
      this.Gain = 0;
      this.CashableBalance = 0;
      this.NonCashableBalance = 0;
      this.GenericBalance = 0;
      this.NonCashablePointBalance = 0;
      this.CashablePointBalance = 0;
   }
}
