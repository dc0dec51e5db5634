/*
 * Request to turn a number of points into credit within a session.
 */
package com.beldara.common.tp.messages;

public class RedeemPointsMessage extends Request
{
   public long VendorID;
   public long SessionID;
   public long EGMID;
   public long PointsToRedeem;
}
