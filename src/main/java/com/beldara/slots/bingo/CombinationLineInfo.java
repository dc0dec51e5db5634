/*
 * Holds one line-combination result: the award, a count, and a copy of the leading line numbers.
 */
package com.beldara.slots.bingo;

public class CombinationLineInfo {

    public final long award;
    public final Short lineNumbers[];
    public final int count;

    /**
     * Copies entries 0 through nodeIndex into a new array of the same length, leaving later slots
     * null; with length 5 and nodeIndex 2, three are copied and two stay null.
     */
    public CombinationLineInfo(Short[] lineNumbers, int nodeIndex, int count, long award) {
        this.lineNumbers = new Short[lineNumbers.length];
        for (int i = 0; i <= nodeIndex; i++) {
            this.lineNumbers[i] = lineNumbers[i];
        }
        this.count = count;
        this.award = award;
    }

    public Short[] getLineNumbers() {
        return lineNumbers;
    }

    public long getAward() {
        return award;
    }

    public int getCount() {
        return count;
    }
}
