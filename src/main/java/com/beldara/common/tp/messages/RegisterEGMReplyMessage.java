/*
 * Reply to a machine registration: the assigned EGMID, a heartbeat interval and three starting
 * balances. The success constructor relies on Reply's no-argument constructor for Status Success
 * and message "OK".
 */
package com.beldara.common.tp.messages;

import com.nova.reflect.FieldOrder;

public class RegisterEGMReplyMessage extends Reply
{
   @FieldOrder(0) public final long EGMID;
   @FieldOrder(1) public final long HeartBeatRateMilliseconds;

   @FieldOrder(2) public final long CashableBalance;
   @FieldOrder(3) public final long NonCashableBalance;
   @FieldOrder(4) public final long GenericBalance;

   public RegisterEGMReplyMessage(long EGMID, long HeartBeatRateMilliseconds, long CashableBalance,
       long NonCashableBalance, long GenericBalance)
   {
      super();
      this.EGMID = EGMID;
      this.HeartBeatRateMilliseconds = HeartBeatRateMilliseconds;
      this.CashableBalance = CashableBalance;
      this.NonCashableBalance = NonCashableBalance;
      this.GenericBalance = GenericBalance;
   }

   /**
    * EGMID -1 marks failure; HeartBeatRateMilliseconds is 0, so a caller that schedules heartbeats
    * from it must check Status first.
    */
   public RegisterEGMReplyMessage(Status Status, String StatusMessage)
   {
      super(Status, StatusMessage);

      this.EGMID = -1;
      this.HeartBeatRateMilliseconds = 0;
      this.CashableBalance = 0;
      this.NonCashableBalance = 0;
      this.GenericBalance = 0;
   }
}
