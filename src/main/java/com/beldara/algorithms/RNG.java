/*
 * Wraps a Mersenne Twister for game randomness: shuffles, weighted picks, bingo cards, element
 * picks and probability checks. A separate SecureRandom is used for player-facing PINs and codes.
 * The constructors choose an unseeded or a seeded twister, so a fixed seed replays the same
 * sequence of game results. The code methods do not draw from the twister, so the seed does not
 * affect them.
 */
package com.beldara.algorithms;

import java.security.SecureRandom;
import java.util.List;

import org.apache.commons.math3.random.MersenneTwister;

public class RNG
{
  private final MersenneTwister random;
  private final SecureRandom codeRandom = new SecureRandom();

  public RNG()
  {
    random = new MersenneTwister();
    prime();
  }

  public RNG(int seed)
  {
    random = new MersenneTwister(seed);
    prime();
  }

  public RNG(long seed)
  {
    random = new MersenneTwister(seed);
    prime();
  }
  
  void prime()
  {
  }

  public int nextInt(int bound)
  {
    return random.nextInt(bound);
  }
  
  public long nextLong(long bound)
  {
    // The remainder keeps the sign of the draw and lies strictly between -bound and bound, so abs
    // maps it to 0..bound-1.
    return Math.abs(random.nextLong() % bound);
  }
  
  /** Return the absolute value of a random long. */
  public long nextAbsLong()
  {
    return Math.abs(random.nextLong());
  }
  
  /**
   * Fisher-Yates shuffle of array[offset..offset+length-1]. Each slice position i swaps with a j
   * drawn from i..length-1. The last step has a bound of 1, so that element swaps with itself.
   */
  public void shuffle(int[] array, int offset, int length)
  {
    for (int i = 0; i < length; i++)
    {
      int j = i + Math.abs(nextInt(length - i));
      int item = array[i+offset];
      array[i+offset] = array[j+offset]; 
      array[j+offset] = item;
    }
  }
  
  /**
   * Same scheme for a List, done through get and set, so the list must support set.
   */
  public <T> void shuffle(List<T> list)
  {
    int size = list.size();
    for (int i = 0; i < size; i++)
    {
      int j = i + Math.abs(nextInt(size - i));
      T item = list.get(i);
      list.set(i,list.get(j));
      list.set(j,item);
    }
  }

  public <T> void shuffle(T[] array)
  {
    int size = array.length;
    for (int i = 0; i < size; i++)
    {
      int j = i + Math.abs(nextInt(size - i));
      T item = array[i];
      array[i] = array[j]; 
      array[j] = item;
    }
  }

  public void shuffle(long[] array)
  {
    int size = array.length;
    for (int i = 0; i < size; i++)
    {
      int j = i + Math.abs(nextInt(size - i));
      long item = array[i];
      array[i] = array[j]; 
      array[j] = item;
    }
  }

  public void shuffle(int[] array)
  {
    shuffle(array,0,array.length); 
  }

  public void shuffle(byte[] array)
  {
    int size = array.length;
    for (int i = 0; i < size; i++)
    {
      int j = i + Math.abs(nextInt(size - i));
      byte item = array[i];
      array[i] = array[j]; 
      array[j] = item;
    }
  }

  // 5x5 bingo card: column n holds distinct numbers from n*15+1 to n*15+15.
  public byte[][] nextBingoNumbers()
  {
    // A boxed Byte array lets the generic shuffle(T[]) be reused. The same 1..15 pool is
    // reshuffled for each column, and only its first five values are taken.
    Byte[] columnNumbers = new Byte[15];
    for (int i=0;i<columnNumbers.length;i++)
    {
      columnNumbers[i] = (byte) (1+i);
    }
    
    byte[][] numbers = new byte[5][5];
    for (int i=0;i<5;i++)
    {
      shuffle(columnNumbers);
      for (int j=0;j<5;j++)
      {
        // numbers is indexed [row][column]. In column 2 a shuffled value of 4 becomes 34, inside
        // that column's range of 31..45.
        numbers[j][i] = (byte) (columnNumbers[j] + i*15);
      }
    }
    
    return numbers;
  }
  

  /*
   * Picks an item by weight. The cumulative weights must be increasing,
   * the last one being the total of all weights.
   */
  public <T extends CumulativeWeight> T pickRandom(T[] da)
  {
    // r lies in 0..total-1, and the first entry whose cumulative weight exceeds r wins. Example:
    // weights 2, 3 and 5 give cumulative values 2, 5 and 10, so r of 0-1 picks the first entry,
    // 2-4 the second and 5-9 the third.
    int r = nextInt(da[da.length-1].getCumulativeWeight());

    for (T d:da) 
    {
      if (r < d.getCumulativeWeight())
        return d;
    }


    // This is never reached, because r is always below the last entry's weight, so the loop
    // returns by the last element at the latest.
    throw new RuntimeException();
  }

  public <T extends CumulativeWeight> int pickRandomIndex(T[] da)
  {
    return pickRandomIndex(da,da.length);
  }

  public <T extends CumulativeWeight> int pickRandomIndex(T[] da, int count)
  {
    // Only the first count entries take part, and da[count-1] supplies the total.
    int r = nextInt(da[count-1].getCumulativeWeight());

    for (int i=0;i<count;i++) 
    {
      if (r < da[i].getCumulativeWeight())
        return i;
    }


    throw new RuntimeException();
  }

  public <T> T next(T[] array)
  {
    return array[nextInt(array.length)];
  }

  public int next(int[] array)
  {
    return array[nextInt(array.length)];
  }

  public long next(long[] array)
  {
    return array[nextInt(array.length)];
  }

  public double next(double[] array)
  {
    return array[nextInt(array.length)];
  }

  public <T> T next(List<T> list)
  {
    return list.get(nextInt(list.size()));
  }

  public boolean isTrue(double probability, int scale)
  {
    // The draw is in 0..scale-1, so scale sets the granularity. Example: probability 0.25 with
    // scale 100 succeeds for draws 0..24, which is 25 of 100.
    return nextInt(scale) < probability * scale;
  }
  
  public String generateRandomPIN(int maxRepeatDigits, int PINdigits)
  {
    long number = 0;
    long range = 1;
    for (int i=0;i<PINdigits;i++) range *= 10;
    long offset = range / 10;
    range = range-offset;
    
    // Unlike PINGenerator, this counts every occurrence of a digit anywhere in the number, not
    // only consecutive runs. With maxRepeatDigits 2, 1213 is rejected because 1 appears twice. If
    // PINdigits is greater than 10*(maxRepeatDigits-1), no number can pass.
    do
    {
      number = Math.abs(codeRandom.nextLong() % range);
      if (number < 0)
        number = -number;
      number += offset;

      // Digit counts are rebuilt for each candidate, so rejected draws leave nothing behind.
      int[] digits  = new int[10];

      long test = number;
      while (test > 0)
      {
        int digit = (int) (test % 10);
        test /= 10;
        digits[digit]++;
      } 
      
      boolean pass = true;
      for (int i=0;i<digits.length;i++)
      {
        if (digits[i] >= maxRepeatDigits)
        {
          pass = false;
          break;
        }
      }

      if (pass) break;

    } while (true);
    
    return Long.toString(number);
  }

  /**
   * Alphabet of 26 symbols for nextNiceCode, leaving out characters such as 0, O, 1 and I.
   */
  static String niceDigits = "23679ACEFGHJKLMNPRSTUVWXYZ";
  
  public String nextNiceCode(int numberOfDigits, int spacing)
  {
    StringBuilder result = new StringBuilder();
    
    for (int i=0;i<numberOfDigits;i++)
    {
      // A dash goes before each position that is a positive multiple of spacing. Example: 8 digits
      // with spacing 4 give XXXX-XXXX. spacing must not be zero.
      if (i % spacing == 0 && i > 0)
        result.append('-');
      
      result.append(niceDigits.charAt(codeRandom.nextInt(niceDigits.length()))); 
    }
    
    return result.toString();
  }
  
  public String nextNumericCode(int max)
  {
    StringBuilder result = new StringBuilder();
    // The first digit is 1..9, so the code never starts with zero. The rest is 0..max-1 without
    // padding, so the length varies: draws of 4 and 7 give 47.
    result.append(codeRandom.nextInt(9)+1);
    result.append(codeRandom.nextInt(max));
    
    return result.toString();
  }
}
