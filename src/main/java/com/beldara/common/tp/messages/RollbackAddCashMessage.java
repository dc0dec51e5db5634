/*
 * Request to roll back a cash add, identified by its transaction ID.
 */
package com.beldara.common.tp.messages;

public class RollbackAddCashMessage extends Request
{
   public String TransactionID;
   public long EGMID;
}
