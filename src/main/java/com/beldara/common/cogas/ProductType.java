/*
 * Maps each product kind to a fixed short code and back, with 0 for Bingo and 1 for Skills.
 */
package com.beldara.common.cogas;

/**
 * Kind of product a play belongs to. Each constant carries a fixed short code. Look constants up by code with fromValue.
 */
public enum ProductType
{
    Bingo((short)0), Skills((short)1) ;
    private short value;
    private ProductType(short value)
    {
        this.value=value;
    }
    
    public short getValue()
    {
        return value;
    }
    
    /**
     * Returns null when no constant has the given code.
     */
    public static ProductType fromValue(short value)
    {
        // A linear scan over values(), in which the first constant with a matching code wins.
        for(ProductType type:ProductType.values())
        {
            if(type.getValue()==value)
                return type;
        }
        return null;
    }
}
