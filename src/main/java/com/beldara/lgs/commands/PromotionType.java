/*
 * MatchPlayNonCash is the only promotion type this enum defines.
 */
package com.beldara.lgs.commands;

public enum PromotionType {
	MatchPlayNonCash
}
