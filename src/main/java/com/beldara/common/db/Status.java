/*
 * Result status whose toString gives its numeric code, e.g. Success prints "1".
 */
package com.beldara.common.db;

public enum Status
{
    Failure(0),Success(1),End(2);
    private final int value;

    private Status(int value)
    {
        this.value=value;
    }

    @Override
    public String toString()
    {
        return Integer.toString(value);
    }
}
