/*
 * Maps player designations to short codes, None 0 and VIP 1; fromValue scans every constant and
 * returns null when no code matches.
 */
package com.beldara.common.cogas;

public enum PlayerDesignation
{
    None((short)0), VIP((short)1) ;
    private short value;
    private PlayerDesignation(short value)
    {
        this.value=value;
    }
    
    public short getValue()
    {
        return value;
    }
    
    public static PlayerDesignation fromValue(short value)
    {
        for(PlayerDesignation type:PlayerDesignation.values())
        {
            if(type.getValue()==value)
                return type;
        }
        return null;
    }
}
