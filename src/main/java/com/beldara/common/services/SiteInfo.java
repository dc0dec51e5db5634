/*
 * Site details, with expire counted in days.
 */
package com.beldara.common.services;

public class SiteInfo
{
    public String name, address, city, state, zip;
    public int expire;
    public String contact;

    public long getExpireMs()
    {
        // Long factors avoid int overflow: expire 30 gives 86,400,000 × 30 = 2,592,000,000 ms.
        return 24L * 3600L * 1000L * expire;
    }
}
