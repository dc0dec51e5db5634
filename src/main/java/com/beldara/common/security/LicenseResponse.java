/*
 * Immutable license verdict: an expiration time in milliseconds and the action the filter applies
 * once that time has passed.
 */
package com.beldara.common.security;

public class LicenseResponse
{
    private final long   action, expiration;
    private final String managementSolution;

    /**
     * Arguments are expiration first, then action, so the filter's fallback (0, -1, null) means
     * already expired and locked.
     */
    public LicenseResponse(long expiration, long action, String managementSolution)
    {
        this.expiration = expiration;
        this.action = action;
        this.managementSolution = managementSolution;
    }

    public long getAction()
    {
        return this.action;
    }

    public long getExpiration()
    {
        return this.expiration;
    }

    public String getManagementSolution()
    {
        return this.managementSolution;
    }
}
