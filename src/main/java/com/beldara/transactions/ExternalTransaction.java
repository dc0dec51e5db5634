/*
 * Lists the external transaction kinds, each tied to a fixed short code, and converts between a
 * kind and its code in both directions.
 */
package com.beldara.transactions;

public enum ExternalTransaction
{
    Player((short) 0),
    CashDrawer((short) 1),
    ParlayPurchase((short) 2),
    StorePurchase((short) 3),
    ParlayPrize((short) 4),
    PointPurchase((short)5),
    PackPurchase((short) 6),
    TicketRefund((short)7);

    private short value;

    ExternalTransaction(short value)
    {
        this.value = value;
    }

    public short getValue()
    {
        return value;
    }

    public static ExternalTransaction fromValue(short value)
    {
        // Scans every constant in declaration order; a code with no match returns null rather than
        // throwing, so callers must check the result.
        for (ExternalTransaction type : ExternalTransaction.values())
            if (type.getValue() == value)
                return type;
        return null;
    }
}
