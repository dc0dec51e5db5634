/*
 * Holds one fixed running total of weights; RNG.pickRandom and pickRandomIndex compare a random
 * draw against it.
 */
package com.beldara.algorithms;

public class CumulativeWeight
{
  private final int cumulativeWeight;
  
  public CumulativeWeight(int cumulativeWeight)
  {
    this.cumulativeWeight = cumulativeWeight;
  }

  public int getCumulativeWeight()
  {
    return cumulativeWeight;
  }
}
