package com.beldara.copos;

import com.beldara.common.db.SqlUtils;
import com.beldara.messaging.pos.CashDrawerTransactionType;
import com.beldara.messaging.pos.TransactionType;

import javax.servlet.http.HttpServletResponse;

import org.ralledor.http.server.Context;
import org.ralledor.http.server.Response;
import org.ralledor.services.AbnormalSessionHandler;
import org.ralledor.services.Session;
import org.ralledor.sqldb.Accessor;
import org.ralledor.sqldb.Row;
import org.ralledor.sqldb.RowSet;
import org.ralledor.tracing.Trace;

/**
 * The cashier side of the point of sale: the balances a transaction leaves, the totals of a cash drawer
 * session, and the answer to a request that has no valid session, which sends the browser to the login page.
 */
public class UserPageController implements AbnormalSessionHandler
{
  private final Service service;

  public UserPageController(Service service) throws Throwable
  {
    this.service = service;
  }

  // The balances after a player transaction, and the ids of the rows it wrote.
  static class TransactionResult
  {
    public long cashableCashBalance;
    public long nonCashableCashBalance;
    public long pointBalance;
    public long bingoBalance;
    public long skillBalance;
    public long playerTransactionID;
    public long cashDrawerTransactionID;
  }

  static class CashDrawerStatus
  {
    public long cashDrawerAmount = 0;
    
    public long totalBleeds      = 0;
    public long totalDeposits    = 0;
    public long totalFills       = 0;
    public long totalWithdrawals = 0;
    public long openingAmount    = 0;
    public long totalVoids       = 0;

    public int  PINsCreated;
  }

  // Reads the totals for one cash drawer session. Amounts are in the units of Denomination*Count.
  CashDrawerStatus getCashDrawerStatus(Trace parent, Accessor accessor, long cashDrawerSessionID) throws Throwable
  {
    CashDrawerStatus status = new CashDrawerStatus();

    Row row = SqlUtils.executeQueryOne(parent, accessor, null, "SELECT Count(*) AS PINsCreated FROM PINs WHERE CashDrawerSessionID=?", cashDrawerSessionID);
    status.PINsCreated = row.getINTEGER("PINsCreated");

    // SUM with GROUP BY returns no row when the session has no amounts, so the total stays 0 then.
    row = SqlUtils.executeQueryOne(parent, accessor, null, "SELECT SUM(Denomination*Count) AS Amount FROM CashDrawerAmounts WHERE SessionID=? Group BY SessionID", cashDrawerSessionID);
    status.cashDrawerAmount = 0;
    if (row != null)
      status.cashDrawerAmount = row.getBIGINT("Amount");

    // The inner join drops transactions that have no amount rows. ORDER BY ID makes row 0 the
    // session's earliest transaction.
    RowSet rows = accessor.executeQuery(parent, null, "SELECT ExternalTransaction,ExternalTransactionID,CashDrawerTransactions.Created,TransactionTypeValue,Amount FROM CashDrawerTransactions JOIN (SELECT SUM(Denomination*Count) AS Amount,TransactionID FROM CashDrawerTransactionAmounts GROUP BY TransactionID) AS A on CashDrawerTransactions.ID=A.TransactionID WHERE CashDrawerSessionID=? ORDER BY CashDrawerTransactions.ID", cashDrawerSessionID);
    for (int i = 0; i < rows.rows().length; i++)
    {
      row = rows.getRow(i);
     
      CashDrawerTransactionType type = CashDrawerTransactionType.fromValue(row.getSMALLINT("TransactionTypeValue"));
      
      long amount = row.getBIGINT("Amount");

      switch (type)
      {
      case Bleed:
        status.totalBleeds += amount;
        break;
      case Deposit:
        status.totalDeposits += amount;
        break;
      case Fill:
        // the first fill of the session is its opening amount
        if (i == 0)
          status.openingAmount = amount;
        else
          status.totalFills += amount;
        break;
      case Withdrawal: // check for Void
        // A withdrawal counts as a void only when it links to a Player transaction that exists and
        // is a VoidedWithdrawal. Any other case falls through to totalWithdrawals.
        String externalTransaction = row.getVARCHAR("ExternalTransaction");
        if ("Player".equals(externalTransaction))
        {
          String externalTransactionID = row.getVARCHAR("ExternalTransactionID");
          if (externalTransactionID != null)
          {
            Row playerRow = SqlUtils.executeQueryOne(parent, accessor, null, "SELECT TransactionTypeValue FROM PlayerTransactions WHERE ID=?", externalTransactionID);
            if (playerRow != null)
            {              
              TransactionType transactionType = TransactionType.fromValue(playerRow.getSMALLINT("TransactionTypeValue"));
              if (transactionType == TransactionType.VoidedWithdrawal)
              {
                status.totalVoids += amount;
                // This break leaves the switch, so a voided withdrawal is never also counted in
                // totalWithdrawals.
                break;
              }
            }
          }
        }

        status.totalWithdrawals += amount;
        break;
      default:
        break;
      }
    }

    return status;
  }

  // A missing, expired or refused session goes back to the login page.
  @Override
  public Response<?> onAbnormalSession(Trace trace, Context context, Session session) throws Throwable
  {
    context.getHttpServletResponse().setHeader("Location", "/record/login");
    return new Response<Void>(HttpServletResponse.SC_FOUND);
  }
}
