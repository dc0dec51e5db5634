/*
 * Holds a fixed status and error message; the no-argument constructor means Success with no
 * message.
 */
package com.beldara.common.db;

public class MessageBaseV1
{

    private final Status status;
    private final String ErrorMessage;

    public MessageBaseV1(Status status,String msg)
    {
        this.status=status;
        this.ErrorMessage=msg;
    }

    public MessageBaseV1()
    {
        status=Status.Success;
        ErrorMessage=null;
    }
}
