/*
 * Names five winner rules, Top_1 through Top_5, with ordinals zero to four.
 */
package com.beldara.copos;

public enum WinnerRule
{
	Top_1,
	Top_2,
	Top_3,
	Top_4,
	Top_5
}
