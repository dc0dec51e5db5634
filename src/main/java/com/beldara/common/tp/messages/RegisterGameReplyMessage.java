package com.beldara.common.tp.messages;

import com.nova.reflect.FieldOrder;

/**
 * Reply carrying the assigned GameID, which the failure constructor sets to -1.
 */
public class RegisterGameReplyMessage extends Reply
{
   @FieldOrder(0) public final long GameID;

   public RegisterGameReplyMessage(long GameID)
   {
      super();
      this.GameID = GameID;
   }

   public RegisterGameReplyMessage(Status Status, String StatusMessage)
   {
      super(Status, StatusMessage);

      this.GameID = -1;
   }
}
