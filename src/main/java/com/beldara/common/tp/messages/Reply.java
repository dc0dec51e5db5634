package com.beldara.common.tp.messages;

import com.nova.reflect.FieldOrder;

public class Reply
{
   // the field shares its name with its type, so the type is written out in full where both are in scope
   @FieldOrder(-3) public final com.beldara.common.tp.messages.Status Status;
   @FieldOrder(-2) public final String StatusMessage;

   /**
    * Both constructors leave this null, and it is not final, so it can only be assigned after
    * construction.
    */
   @FieldOrder(-1) public String MessageID;
   
   
   public Reply()
   {
      super();
      this.Status = com.beldara.common.tp.messages.Status.Success;
      this.StatusMessage = "OK";
   }

   /**
    * Status and message are stored as given, unchecked.
    */
   public Reply(Status Status, String StatusMessage)
   {
      super();
      this.Status = Status;
      this.StatusMessage = StatusMessage;
   }
}
