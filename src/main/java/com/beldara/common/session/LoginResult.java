/*
 * Login reply pairing the session token with the session timeout in milliseconds; fields are
 * public and set in the constructor.
 */
package com.beldara.common.session;

import org.ralledor.annotations.Description;

public class LoginResult
{
    @Description("User session token. Must be included in the header to call user session methods.")
    public String token;
    @Description("Session timeout value in milliseconds. Client must send KeepAlive within the timeout value to prevent the session to timeout.")
    public long   timeout;

    public LoginResult(String token, long timeout)
    {
        this.token = token;
        this.timeout = timeout;
    }
}
