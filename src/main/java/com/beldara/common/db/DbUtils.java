/*
 * Static helpers around a Connector: building a SQL Server connector from labelled configuration,
 * running a stored procedure on a short-lived accessor, and inserting or updating one key-value
 * pair in the Store table.
 */
package com.beldara.common.db;

import org.ralledor.configuration.Configuration;
import org.ralledor.frameworks.ServerApplication;
import org.ralledor.sqldb.Accessor;
import org.ralledor.sqldb.CallResult;
import org.ralledor.sqldb.Connector;
import org.ralledor.sqldb.Param;
import org.ralledor.sqldb.SqlServerConfiguration;
import org.ralledor.sqldb.SqlServerConnector;
import org.ralledor.tracing.Trace;

public class DbUtils
{
    /**
     * Reads keys suffixed with the label, defaulting to localhost, 1433, sa, pool size 3 and
     * keep-alive 10000. Pool and keep-alive use Database.* keys, and the label itself fills the
     * third SqlServerConfiguration argument. Example: label orders reads SqlServer.host.orders.
     */
    public static Connector createSqlServerConnector(ServerApplication application,String label) throws Throwable
    {
        Configuration configuration=application.getConfiguration();

        String sqlPasswordKey=configuration.getValue("SqlServer.passwordKey."+label,"SqlServer.password."+label);
        String host=configuration.getValue("SqlServer.host."+label,"localhost");
        int port=configuration.getIntegerValue("SqlServer.port."+label,1433);
        String user=configuration.getValue("SqlServer.user."+label,"sa");

        int poolSize=configuration.getIntegerValue("Database.poolSize."+label,3);
        int keepAlive=configuration.getIntegerValue("Database.connectionKeepAlive."+label,10000);
        SqlServerConfiguration sqlserverConfiguration=new SqlServerConfiguration(host,port,label,poolSize,keepAlive,0L);
        return new SqlServerConnector(application.getTraceManager(),application.getLogger("Database."+label),application.getDisruptorManager().getDisruptor("Database."+label),user,application.getVault(),sqlPasswordKey,sqlserverConfiguration);
    }

    /**
     * Same call as Database.callSimpleStoredProcedure but for any connector; the accessor closes
     * whether the call returns or throws.
     */
    public static CallResult<Void> callSimpleStoredProcedure(Connector connector,Trace parent,String procedureName,Param[] parameters) throws Exception,Throwable
    {
        try(Accessor accessor=connector.openAccessor(parent,"storedProcedure:"+procedureName))
        {
            return accessor.executeCall(parent,null,Void.class,procedureName,parameters);
        }
    }

    public static final void writeToStore(Connector connector,Trace parent,String key,String value) throws Throwable
    {
        try(Accessor accessor=connector.openAccessor(parent,null))
        {
            // r stays 0 if the insert throws, so any insert failure, not only an existing key,
            // leads to the update; the write fails unless one statement reports exactly one
            // affected row.
            int r=0;
            // Insert first; a failed insert (existing key) falls back to an update
            try
            {
                r=accessor.executeUpdate(parent,null,"INSERT INTO Store ([Key],Value) VALUES (?,?)",key,value);
            }
            catch(Throwable t)
            {
            }
            if(r!=1)
                r=accessor.executeUpdate(parent,null,"UPDATE Store SET Value=? WHERE [Key]=?",value,key);
            if(r!=1)
                throw new Exception("Write failed");
        }
    }
}
