/*
 * An immutable name and value pair: the constructor sets both fields once, and the getters only
 * read them.
 */
package com.beldara.common.siteVariables;

/**
 * One named site variable; SiteVariables carries them, in configuration and stored as JSON.
 */
public class SiteVariable
{
    private final String name;
    private final String value;

    public SiteVariable(String name, String value)
    {
        this.name = name;
        this.value = value;
    }

    public String getName()
    {
        return this.name;
    }

    public String getValue()
    {
        return this.value;
    }
}
