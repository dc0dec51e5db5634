package com.beldara.algorithms;

/** Generate 8 digit numbers in random order from an increasing argument.
 *****/
public class EightDigitIDGenerator
{
  static long prime = 89999999L;
  static long generator = 37796119L;

  /**
   * Index 1 gives 37796119 and index 3 gives 23388358. For a non-negative index the result stays
   * below prime.
   */
  public static long generate(long index)
  {
    return generator * index % prime;
  }
}
