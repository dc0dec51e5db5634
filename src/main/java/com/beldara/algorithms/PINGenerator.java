/*
 * Produces random fixed-width PINs whose digits avoid long runs of one repeated digit, and stores
 * each PIN as a Status 1 row in the PIN table for a player. generate only inserts a new PIN.
 * regenerate first sets that player's Status 1 rows to Status 2 and then inserts a replacement
 * inside one transaction. Both try up to maxAttempts fresh numbers and return null when no insert
 * reports exactly one row.
 */
package com.beldara.algorithms;

import java.security.SecureRandom;
import java.sql.Timestamp;

import org.ralledor.sqldb.Accessor;
import org.ralledor.sqldb.Connector;
import org.ralledor.sqldb.Transaction;
import org.ralledor.tracing.Trace;

/** Generate PINs of a fixed number of digits and store them in the PIN table,
 * retrying up to maxAttempts times when an insert does not succeed.
 *****/
public class PINGenerator
{
  private final int maxRepeatDigits;
  
  final long offset;
  final long range;
  
  private final Connector connector;
  private final SecureRandom random;
  private final int maxAttempts;
  
  public PINGenerator(Connector connector, int digits, int maxRepeatDigits, int maxAttempts)
  {
    this.maxAttempts = maxAttempts;
    this.maxRepeatDigits = maxRepeatDigits;
    // Example: 4 digits give a range of 10000, an offset of 1000 and this.range 9000, so numbers
    // fall in 1000..9999 and never start with zero.
    long range = 1;
    for (int i=0;i<digits;i++) range *= 10;
    offset = range / 10;
    this.range = range-offset;
    this.connector = connector;
    random = new SecureRandom();
  }

  private long generateNumber()
  {
    long number = 0;
    int longest = 0;
    do
    {      
      // Draws from offset to offset+range-1, which is the full width of the configured digit
      // count.
      number = Math.abs(random.nextLong()) % range + offset;

      long test = number;
      int last = -1;
      longest = 0;
      // Scans digits from the least significant one and tracks the length of the current run. It
      // stops as soon as a run reaches maxRepeatDigits, which makes the outer loop draw again.
      // Example: with maxRepeatDigits 3, 41117 is rejected and 41171 is accepted.
      while (test > 0)
      {
        int digit = (int) (test % 10);
        test /= 10;
        if (digit != last)
        {
          longest = 1;
          last = digit;
        }
        else
        {
          longest++;
          if (longest == maxRepeatDigits) break;
        }
      } 
    } while (longest >= maxRepeatDigits);
      
    return number;
  }
  
  public String generate(Trace parent, long playerID, String user)  throws Throwable
  {
    // The accessor is closed by try-with-resources, whether an insert succeeds or all attempts are
    // used up.
    try (Accessor ca = connector.openAccessor(parent, null))
    {
      for (int i=0;i<maxAttempts;i++)
      {
        long number = generateNumber();
        if (ca.executeUpdate(parent, null, "INSERT into PIN (AccountNumber,[User],Created,PlayerID,Status) VALUES (?,?,?,?,1)", Long.toString(number), user, new Timestamp(System.currentTimeMillis()), playerID) == 1) return Long.toString(number);
      }
    }

    return null;
  }

  public String regenerate(Trace parent, long playerID, String user)  throws Throwable
  {
    // The status update and the insert run in the same transaction, and commit is reached only
    // after an insert reports one row.
    try (Accessor ca = connector.openAccessor(parent, null); Transaction t = ca.beginTransaction("PIN regenerate"))
    {
      ca.executeUpdate(parent, null, "UPDATE PIN SET Status=2 WHERE PlayerID=? AND Status=1", playerID);
      for (int i=0;i<maxAttempts;i++)
      {
        long number = generateNumber();
        if (ca.executeUpdate(parent, null, "INSERT into PIN (AccountNumber,[User],Created,PlayerID,Status) VALUES (?,?,?,?,1)", Long.toString(number), user, new Timestamp(System.currentTimeMillis()), playerID) == 1)
        {
          t.commit();
          return Long.toString(number);
        }
      }
    }

    return null;
  }
}
