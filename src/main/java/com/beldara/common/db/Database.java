/*
 * Wraps a Connector and opens one accessor per call, closed by try-with-resources.
 * callSimpleStoredProcedure passes the Param array straight through. call routes it through
 * CallContext, so annotated parameter objects are expanded and their output and row-set fields
 * filled after the call.
 */
package com.beldara.common.db;

import org.ralledor.sqldb.Accessor;
import org.ralledor.sqldb.CallResult;
import org.ralledor.sqldb.Connector;
import org.ralledor.sqldb.Param;
import org.ralledor.tracing.Trace;

public class Database
{
    private final Connector connector;

    public Database(Connector connector)
    {
        this.connector=connector;
    }

    public Connector getConnector()
    {
        return connector;
    }

    public CallResult<Void> callSimpleStoredProcedure(Trace parent,String procedureName,Param[] parameters) throws Exception,Throwable
    {
        try(Accessor accessor=connector.openAccessor(parent,"storedProcedure:"+procedureName))
        {
            return accessor.executeCall(parent,null,Void.class,procedureName,parameters);
        }
    }

    /**
     * A Param with a null direction is expanded from its inValue's annotated fields.
     */
    public CallResult<Void> call(Trace parent,String procedureName,Param... parameters) throws Throwable
    {
        CallContext callContext=new CallContext();
        callContext.addParams(parameters);

        try(Accessor accessor=connector.openAccessor(parent,null))
        {
            return callContext.execute(accessor,parent,procedureName);
        }
    }
}
