/*
 * Base session for a web user, built from a UserInfo and kept for the life of the session. It
 * passes the token and user name to Session, copies the user's roles into its own set for role
 * checks, and keeps the service, time zone offset and web app flag for subclasses and callers.
 */
package com.beldara.common.session;

import com.beldara.common.users.Role;
import com.beldara.common.users.UserInfo;

import java.util.HashSet;

import org.ralledor.frameworks.ServerApplication;
import org.ralledor.services.Session;

public abstract class WebUserSession<SERVICE extends ServerApplication> extends Session
{
    private final SERVICE service;
    private final UserInfo userInfo;
    private final int timezoneOffsetMin;
    private final HashSet<Role> roles;
    private final boolean webApp;
        
    public WebUserSession(SERVICE service, String token,UserInfo userInfo , int timezoneOffsetMin, boolean webApp)
    {
        super(token,userInfo.getUser());
        this.userInfo = userInfo;
        this.service = service;
        this.timezoneOffsetMin = timezoneOffsetMin;
        // Roles are copied, so later changes to the UserInfo's roles do not affect isInRole;
        // duplicate roles collapse into one entry.
        this.roles = new HashSet<Role>();
        this.webApp = webApp;
        for(Role role : userInfo.getRoles())
        {
            this.roles.add(role);
        }
    }

    public boolean isWebApp()
    {
        return this.webApp;
    }
    
    /**
     * Membership relies on Role's equals and hashCode.
     */
    public boolean isInRole(Role role)
    {
        return roles.contains(role);
    }
    
    public UserInfo getUserInfo()
    {
        return this.userInfo;
    }
    
    public int getTimeZoneOffsetMin()
    {
        return this.timezoneOffsetMin;
    }
    
    public SERVICE getService()
    {
        return this.service;
    }
}
