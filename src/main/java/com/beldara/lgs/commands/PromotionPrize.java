/*
 * Records a promotion prize: its type, amount and a DateTime value held as a long.
 */
package com.beldara.lgs.commands;

public class PromotionPrize {
	public PromotionType PromotionType;
	public long Amount;
	public long DateTime;
}
