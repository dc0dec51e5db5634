/*
 * Immutable holder pairing a command name and remote timestamp with typed content, a text form and
 * a reflective Method. The constructor stores its five arguments without checks, so nulls pass
 * straight through to the getters. The type parameter CONTENT fixes what getContent returns, with
 * no cast needed by callers.
 */
package com.beldara.common.tp.messages;

import java.lang.reflect.Method;

public class Message<CONTENT>
{
   private final String command;
   private final long remoteTimestamp;
   private final CONTENT content;
   private final String text;
   private final Method method;
   
   public Message(String command, long remoteTimestamp, CONTENT content, String text, Method method)
   {
      super();
      this.command = command;
      this.remoteTimestamp = remoteTimestamp;
      this.content = content;
      this.text = text;
      this.method = method;
   }

   public String getCommand()
   {
      return command;
   }

   public long getRemoteTimestamp()
   {
      return remoteTimestamp;
   }

   public CONTENT getContent()
   {
      return content;
   }

   public String getText()
   {
      return text;
   }

   public Method getMethod()
   {
      return method;
   }
}
