/*
 * Three constants for code that tracks a loop's state; nothing here enforces the order of
 * transitions.
 */
package org.ralledor.concurrent;

/**
 * The states of a loop that runs until asked to stop: stopping lasts from the request until the loop has
 * ended.
 */
public enum RunState {

	STOPPED, 
	RUNNING, 
	STOPPING

}
