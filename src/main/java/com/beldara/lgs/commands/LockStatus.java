/*
 * Four lock states; Java ordinals run from 0 for Unlocked to 3 for SystemKill.
 */
package com.beldara.lgs.commands;

public enum LockStatus {
	Unlocked,
	SystemLock,
	GameLock,
	SystemKill
}
