/*
 * Immutable holder of the site name, host name and MAC address that the license filter posts to
 * the authenticate endpoint to obtain its authenticate code.
 */
package com.beldara.common.security;

public class AuthenticateRequest
{
    private final String name;
    private final String hostName; 
    private final String macAddress;

    public AuthenticateRequest(String name, String hostName, String macAddress)
    {
        this.name = name;
        this.hostName = hostName;
        this.macAddress = macAddress;
    }
    

    public String getName()
    {
        return name;
    }


    public String getHostName()
    {
        return hostName;
    }


    public String getMacAddress()
    {
        return macAddress;
    }

}
