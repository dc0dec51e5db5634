package com.beldara.common.tp.messages;

/**
 * Rollback reply with no fields of its own; only Reply's status and message are sent.
 */
public class RollbackAddPTCReplyMessage extends Reply
{
   /**
    * The implicit super() call sets Status to Success and the message to "OK".
    */
   public RollbackAddPTCReplyMessage()
   {

   }

   public RollbackAddPTCReplyMessage(Status Status, String StatusMessage)
   {
      super(Status, StatusMessage);
   }


}
