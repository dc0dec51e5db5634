/*
 * Pairs an array of site variables with a version number; the controller compares versions to
 * decide which set wins, and getVariables hands back the stored array itself.
 */
package com.beldara.common.siteVariables;

public class SiteVariables
{
    private final SiteVariable[] variables;
    private final long version;
    

    public SiteVariables(long version, SiteVariable[] variables)
    {        
        this.variables = variables;
        this.version = version;
    }

    public SiteVariable[] getVariables()
    {
        return this.variables;
    }
    
    public long getVersion()
    {
        return this.version;
    }
}
