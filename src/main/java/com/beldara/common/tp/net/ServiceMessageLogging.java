/*
 * Adapts MessageLogging to a Logger: outgoing payloads, replies and exceptions each become one
 * entry tagged "ClientConnection", with the text stored as a "Message" or "Reply" item.
 */
package com.beldara.common.tp.net;

import org.ralledor.logging.Item;
import org.ralledor.logging.Logger;
import org.ralledor.tracing.Trace;

public class ServiceMessageLogging implements MessageLogging
  {
    private final Logger logger;

    public ServiceMessageLogging(Logger logger)
      {
        this.logger = logger;
      }

    @Override
    public void logMessage(Trace parent, String payload)
      {
        logger.log(parent, "ClientConnection", new Item("Message", payload));
      }

    @Override
    public void logReply(Trace parent, String payload)
      {
        logger.log(parent, "ClientConnection", new Item("Reply", payload));
      }

    @Override
    public void logException(Throwable t)
      {
        logger.log(t, "ClientConnection");
      }
  }
