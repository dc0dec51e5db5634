/*
 * Carries the requested lock state, one of the LockStatus values.
 */
package com.beldara.lgs.commands;

public class LockRequest {
	public LockStatus LockStatus;
}
