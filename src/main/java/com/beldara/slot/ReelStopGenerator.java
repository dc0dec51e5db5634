package com.beldara.slot;

/** Creates reel stops for a particular game */
public abstract class ReelStopGenerator {
	/**
	 * Some subclasses return null once exhausted, so callers should check before use.
	 */
	abstract public short[] next();
}
