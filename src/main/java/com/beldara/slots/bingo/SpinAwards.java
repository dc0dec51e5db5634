/*
 * Groups two package-private AwardInfo arrays, the second one named for free spins.
 */
package com.beldara.slots.bingo;

import com.beldara.slot.AwardInfo;

public class SpinAwards {
	AwardInfo[] awardInfos;
	AwardInfo[] freeSpinAwardInfos;
}
