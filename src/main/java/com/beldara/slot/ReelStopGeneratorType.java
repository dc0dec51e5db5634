/*
 * Names the two reel-stop generation modes, sequential and random.
 */
package com.beldara.slot;

public enum ReelStopGeneratorType {
	SEQUENTIAL,
	RANDOM
}
