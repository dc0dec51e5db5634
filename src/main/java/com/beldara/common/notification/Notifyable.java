/*
 * Callback that receives each batch of notifications, together with its trace.
 */
package com.beldara.common.notification;

import com.beldara.cogas.messaging.Notification;
import org.ralledor.tracing.Trace;

public interface Notifyable
	{
	public void onNotify(Trace parent, Notification[] notifications) throws Throwable;
	}
