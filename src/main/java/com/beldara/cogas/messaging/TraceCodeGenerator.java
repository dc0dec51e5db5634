/*
 * Builds trace codes from a fixed prefix, a counter and the local time; the counter starts at
 * load-time milliseconds and increments atomically across threads.
 */
package com.beldara.cogas.messaging;

import java.util.concurrent.atomic.AtomicLong;

import org.ralledor.utils.Utils;

public class TraceCodeGenerator
{
	static AtomicLong number = new AtomicLong(System.currentTimeMillis());

	public static String next()
	{
		return "T1C2S3:"+number.getAndIncrement()+":"+Utils.nowToLocalDateTimeString();
	}
}
