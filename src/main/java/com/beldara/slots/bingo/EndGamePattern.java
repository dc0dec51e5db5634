/*
 * Immutable pairing of a bingo mask with a count.
 */
package com.beldara.slots.bingo;

public class EndGamePattern
{
    public final BingoMask bingoMask;
    public final int count;
    
    
    public EndGamePattern(BingoMask bingoMask, int count)
    {
        this.bingoMask = bingoMask;
        this.count = count;
    }
}
