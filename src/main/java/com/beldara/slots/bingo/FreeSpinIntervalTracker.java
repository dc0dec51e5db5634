/*
 * Decides whether to accept spins so that the ratio of accepted spins to accepted free spin spins
 * stays between a low and a high target. updateIfKeeper accepts freely during a warm-up period,
 * then accepts only spins that move an out-of-range interval back toward the targets. update
 * counts a spin unconditionally. save and restore hold a single snapshot, which each call to save
 * overwrites.
 */
package com.beldara.slots.bingo;

public class FreeSpinIntervalTracker
{
    private final double targetIntervalLow;
    private final double targetIntervalHigh;
    private final long minimumFreeSpins;
    
    private long freeSpins;
    private long total;
    
    private long saveFreeSpins;
    private long saveTotal;
    
    
    public FreeSpinIntervalTracker(double targetIntervalLow, double targetIntervalHigh)
    {
        this.targetIntervalLow = targetIntervalLow;
        this.targetIntervalHigh = targetIntervalHigh;
        // Warm-up lasts until at least this many free spin spins have been counted.
        this.minimumFreeSpins = 100;
    }
    
    
    public double getInterval()
    {
        // With no free spin spins counted yet, this yields infinity, or NaN when total is also 0.
        return total / (double)freeSpins;
    }
    
    
    public void save()
    {
        saveFreeSpins = freeSpins;
        saveTotal = total;
    }
    
    
    public void restore()
    {
        freeSpins = saveFreeSpins;
        total = saveTotal;
    }
    
    
    public boolean updateIfKeeper(boolean freeSpin)
    {
        // The overall interval should be between targetIntervalLow and targetIntervalHigh.

        if (freeSpins < minimumFreeSpins || total < minimumFreeSpins * targetIntervalHigh)
        {
            total++;
            if (freeSpin)
                freeSpins++;
                
            return true;
        }
        
        double interval = total / (double)freeSpins;
        
        // The interval is too long, so only free spin spins are accepted, which shortens it.
        if (interval > targetIntervalHigh)
        {
            if (freeSpin)
            {
                total++;
                freeSpins++;
                return true;
            }
            else
            {
                return false;
            }
        }
        else if (interval < targetIntervalLow)
        {
            if (!freeSpin)
            {
                total++;
                return true;
            }
            else
            {
                return false;
            }
        }
        
        // Within range, the spin is accepted and counted.
        total++;
        
        if (freeSpin)
            freeSpins++;  
            
        return true;            
    }
    
    
    public void update(boolean freeSpin)
    {
        total++;
        
        if (freeSpin)
            freeSpins++;        
    }
}
