/*
 * Alert record with a severity, subject and body, all as public mutable fields.
 */
package com.beldara.messaging.cas;

public class Message {
	public ImpactLevel ImpactLevel;
	public String Subject;
	public String Body;
}
