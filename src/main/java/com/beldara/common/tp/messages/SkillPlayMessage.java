/*
 * Request reporting one skill play: session, game and machine IDs, denomination, lines, credits
 * per line, and cents played and won.
 */
package com.beldara.common.tp.messages;

public class SkillPlayMessage extends Request
{
   public long VendorID;

   public long SessionID;
   public long GameID;
   public long EGMID;

   public long Denomination;
   public int LinesPlayed;
   public long CreditsPerLinePlayed;
   public long TotalCentsPlayed;
   public long TotalCentsWon;
   public long ProgressiveContributionCentsWon;
   public String UniqueID;
}
