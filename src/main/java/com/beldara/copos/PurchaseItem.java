/*
 * Purchasable item with a fixed id, name, value and entry count (zero from the shorter
 * constructor); count, the quantity chosen, starts at zero.
 */
package com.beldara.copos;

class PurchaseItem {

    public final String name;
    public final long value;
    public final long id;
    public final int entries;
    public int count;
    public PurchaseItem(long id, String name, long value)
    {
        this(id, name, value, 0);
    }
    public PurchaseItem(long id, String name, long value, int entries)
    {
        this.id = id;
        this.name = name;
        this.value = value;
        this.count = 0;
        this.entries = entries;
    }
}
