/*
 * Enumeration of security states, with AUTHENTICATING as its single value.
 */
package com.beldara.common.security;

public enum SecurityState
{
    AUTHENTICATING
}
