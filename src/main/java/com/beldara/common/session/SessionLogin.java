/*
 * Login request body with public fields for user, credentials and free-form parameters; with no
 * constructor declared, each starts null until filled.
 */
package com.beldara.common.session;

import org.ralledor.annotations.Description;

@Description("To login user.")
public class SessionLogin
{
    @Description("Identifies the user in the system.")
    public String user;
    @Description("System specific credentials. To allow user to login the system. Can be password, tokens, etc. ")
    public String credentials;
    @Description("Additional application specific parameters")
    public String parameters;
}
