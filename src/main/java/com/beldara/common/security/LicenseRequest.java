/*
 * Immutable body of each periodic license request. The filter fills it with its site and host
 * names, the terminal count it holds, a fresh token as the management challenge, and the code
 * obtained from authentication. A reply is accepted only if its decrypted solution equals that
 * same challenge.
 */
package com.beldara.common.security;

public class LicenseRequest
{    
    private final String      siteName, hostName;
    /**
     * Count copied from the filter's terminals field under its lock when the request is built.
     */
    private final int         terminals;
    private final String      managementChallenge; // Used to validate response
                                                    // is for the particular
                                                    // request
    private final String      authenticateText; // Set by AuthenticateResponse
                                                
    public LicenseRequest(String siteName, String hostName, int terminals, String managementChallenge,
            String authenticateText)
    {
        this.siteName = siteName;
        this.hostName = hostName;
        this.terminals = terminals;
        this.managementChallenge = managementChallenge;
        this.authenticateText = authenticateText;
    }

    public String getSiteName()
    {
        return siteName;
    }

    public String getHostName()
    {
        return hostName;
    }

    public int getTerminals()
    {
        return terminals;
    }

    public String getManagementChallenge()
    {
        return managementChallenge;
    }

    public String getAuthenticateText()
    {
        return authenticateText;
    }
}
