/*
 * Base for request messages; it holds a mutable MessageID that is set after construction.
 */
package com.beldara.common.tp.messages;

public class Request
{
   public String MessageID;
}
