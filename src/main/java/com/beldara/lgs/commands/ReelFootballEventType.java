/*
 * Tags a reel football event as match start, a normal play or match end.
 */
package com.beldara.lgs.commands;

public enum ReelFootballEventType {
	MatchStart, Normal, MatchEnd
}
