/*
 * Searches for a set of bingo award patterns whose awards add up to a target, using depth-first
 * backtracking. Patterns are kept in a TreeMap keyed by award, so a later pattern with an equal
 * award replaces an earlier one. At each level the search tries awards from the largest that still
 * fits down to the smallest. A pick is rejected when the distinct cells covered by all picks so
 * far exceed the ball limit of any earlier pick. solve(long) returns the chosen patterns in order
 * of choice, or null when none add up.
 */
package com.beldara.slots.bingo;

import java.util.Map;
import java.util.TreeMap;

public class DebugBingoPatternSolver
{
    private final TreeMap<Long, BingoAwardPattern> patterns = new TreeMap<Long, BingoAwardPattern>();
    
    
    public DebugBingoPatternSolver(BingoAwardPattern[] patterns)
    {
        for (BingoAwardPattern pattern: patterns)
        {
            this.patterns.put(pattern.award, pattern);
        }
    }
    
    
    public BingoAwardPattern[] solve(long award)
    {
        // The array is sized to the pattern count, which also caps the recursion depth. On success
        // the picks fill it from index 0, followed by nulls, which the loop below uses to count
        // them.
        BingoAwardPattern[] solutions = new BingoAwardPattern[patterns.size()]; 
        
        if (!solve(solutions, award, 0))
            return null;
        
        int count = 0;
        
        for (BingoAwardPattern solution: solutions)
        {
            if (solution == null)
                break;
                
            count++;
        }
        
        BingoAwardPattern[] awards = new BingoAwardPattern[count];
        
        for (int i = 0; i < count; i++)
            awards[i] = solutions[i];

        return awards;
    }
    
    
    private boolean solve(BingoAwardPattern[] solutions, long award, int level)
    {
        if (level == solutions.length)
            return false;
        
        // lowerEntry(award + 1) is the largest award not above the remaining amount, and each step
        // moves to the next smaller key. With keys 2, 5 and 10 and a target of 12, 10 is tried
        // first, then the remainder 2 is matched exactly.
        for (Map.Entry<Long, BingoAwardPattern> entry = patterns.lowerEntry(award + 1); entry != null; entry = patterns.lowerEntry(entry.getKey()))
        {
            long payout = entry.getKey();
            
            // A zero award ends this level, so zero and any smaller keys are never chosen.
            if (payout == 0)
            {
                solutions[level] = null;
                return false;
            }
                
            solutions[level] = entry.getValue();    

            // The cell count assumes 5 by 5 pattern masks.
            boolean[][] mask = new boolean[5][5];
            
            int maximumBalls = 0;
                        
            // Counts distinct cells covered by the patterns chosen at this and earlier levels.
            for (int row = 0; row < 5; row++)
            {
                for (int column = 0; column < 5; column++)
                {
                    for (int i = 0; i <= level; i++)
                    {
                        BingoAwardPattern pattern = solutions[i];
                        
                        if (pattern.getMask()[row][column] && !mask[row][column])
                        {
                            mask[row][column] = true;
                            maximumBalls++;
                        }
                    }
                }
            }
        
            // Only earlier picks are checked against the combined cell count; the current pick's
            // own limit is not.
            for (int i = 0; i < level; i++)
            {
                BingoAwardPattern pattern = solutions[i];
                
                if (pattern.getMaximumBalls() < maximumBalls)
                {
                    solutions[level] = null;
                    return false;
                }
            }
            
            if (payout == award)
                return true;
                
            if (solve(solutions, award - payout, level + 1))
                return true;
        }

        // The slot is cleared so that a failed branch leaves no stale pick behind when
        // backtracking.
        solutions[level] = null;
        return false;
    }
}
