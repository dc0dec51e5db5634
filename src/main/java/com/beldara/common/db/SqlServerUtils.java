/*
 * Builds a SQL Server connector from labelled configuration keys and can apply a schema script to
 * it. Script files are cut into batches at each newline followed by GO. migrate runs the CREATE
 * batches only when no version table exists; importStoreProcedures drops and recreates each
 * procedure it finds. A failing batch is printed to standard error and later batches still run.
 */
package com.beldara.common.db;

import java.nio.charset.Charset;

import org.ralledor.configuration.Configuration;
import org.ralledor.frameworks.ServerApplication;
import org.ralledor.sqldb.Accessor;
import org.ralledor.sqldb.Connector;
import org.ralledor.sqldb.SqlServerConfiguration;
import org.ralledor.sqldb.SqlServerConnector;
import org.ralledor.tracing.Trace;
import org.ralledor.utils.FileUtils;

public class SqlServerUtils
{
    /**
     * Keys are suffixed with the label; defaults are localhost, port 1433, user sa, pool 10 and
     * keep-alive 10000, and the connector is handed the vault plus the configured password key
     * name.
     */
    public static Connector createConnector(Trace parent,ServerApplication application,String label,Charset charset) throws Throwable
    {
        Configuration configuration=application.getConfiguration();

        String sqlPasswordKey=configuration.getValue("SqlServer.passwordKey."+label,"SqlServer.password."+label);
        String host=configuration.getValue("SqlServer.host."+label,"localhost");
        int port=configuration.getIntegerValue("SqlServer.port."+label,1433);
        String user=configuration.getValue("SqlServer.user."+label,"sa");

        int poolSize=configuration.getIntegerValue("SqlServer.poolSize."+label,10);
        int keepAlive=configuration.getIntegerValue("SqlServer.connectionKeepAlive."+label,10000);
        String catalog=configuration.getValue("SqlServer.catalog."+label);

        SqlServerConfiguration sqlserverConfiguration=new SqlServerConfiguration(host,port,catalog,poolSize,keepAlive,0L);
        Connector connector=new SqlServerConnector(application.getTraceManager(),application.getLogger("Database."+label),application.getDisruptorManager().getDisruptor("Database."+label),user,application.getVault(),sqlPasswordKey,sqlserverConfiguration);

        // A true dropAll setting stops with an exception before any migration runs.
        boolean dropAll=configuration.getBooleanValue("SqlServer.dropAll."+label,false);
        if(dropAll)
            throw new Exception();

        // Migration is on by default; migrate returns at once when no script file is configured.
        boolean migrate=configuration.getBooleanValue("SqlServer.migrate."+label,true);
        if(migrate)
            migrate(parent,connector,configuration.getValue("SqlServer.scriptFile."+label),charset);
        return connector;
    }

    static final String MARKER="\nGO";
    static final String BEGIN_COMMENT="/*";
    static final String END_COMMENT="*/";

    public static void dropAll(Trace parent,Connector connector,String catalog) throws Throwable
    {
    }

    /**
     * True only when exactly one row matches, so the same table name in two schemas yields false.
     */
    public static final boolean existsTable(Trace parent,Connector connector,String tableName) throws Throwable
    {
        return connector.executeQuery(parent,null,"SELECT * FROM INFORMATION_SCHEMA.TABLES "+" WHERE TABLE_NAME=?",tableName).size()==1;
    }

    public static void migrate(Trace parent,Connector connector,String scriptFile,Charset charset) throws Throwable
    {
        if(scriptFile==null)
            return;

        // Run the CREATE statements of the script only when the schema has no version table yet
        if(!existsTable(parent,connector,"version"))
        {
            String txt=FileUtils.readTextFile(scriptFile,charset);
            try(Accessor accessor=connector.openAccessor(parent,null))
            {
                // i marks where the next batch starts; text after the last GO separator is never
                // executed.
                int i=0;
                while(true)
                {
                    int j=txt.indexOf(MARKER,i);
                    if(j<0)
                        break;

                    String b=txt.substring(i,j).trim();
                    i=j+MARKER.length();
                    // Only a block comment at the very start of a batch is stripped, up to its
                    // first closing marker.
                    if(b.startsWith(BEGIN_COMMENT))
                    {
                        j=b.indexOf(END_COMMENT);
                        b=b.substring(j+END_COMMENT.length()).trim();
                    }

                    // Tokens are split on single spaces. Example: "CREATE TABLE Users (...)" runs,
                    // while CREATE TRIGGER, CREATE DATABASE, CREATE USER and batches whose first
                    // word lacks CREATE are skipped.
                    String[] tokens=b.split(" ");
                    if(tokens.length<2||!tokens[0].contains("CREATE")||"TRIGGER".equals(tokens[1])||"DATABASE".equals(tokens[1])||"USER".equals(tokens[1]))
                    {
                    }
                    else
                    {
                        try
                        {
                            accessor.executeUpdate(parent,null,b);
                        }
                        catch(Throwable t)
                        {
                            System.err.println(b);
                        }
                    }
                }
            }
        }
    }

    public static void importStoreProcedures(Trace parent,Connector connector,String scriptFile,Charset charset) throws Throwable
    {
        if(scriptFile==null)
            return;

        String txt=FileUtils.readTextFile(scriptFile,charset);
        try(Accessor accessor=connector.openAccessor(parent,null))
        {
            int i=0;
            while(true)
            {
                int j=txt.indexOf(MARKER,i);
                if(j<0)
                    break;

                String body=txt.substring(i,j).trim();
                i=j+MARKER.length();
                if(body.startsWith(BEGIN_COMMENT))
                {
                    j=body.indexOf(END_COMMENT);
                    body=body.substring(j+END_COMMENT.length()).trim();
                }

                String[] tokens=body.split(" ");
                if(tokens.length<2||!tokens[0].contains("CREATE")||"TRIGGER".equals(tokens[1])||"DATABASE".equals(tokens[1])||"USER".equals(tokens[1]))
                {
                }
                else
                {
                    // The third token is the procedure name with brackets removed, e.g. "CREATE
                    // PROCEDURE [dbo].[GetUser]" gives dbo.GetUser for the existence check and
                    // drop.
                    String procName=tokens[2];
                    procName=procName.replace("[","").replace("]","");

                    String sql="IF OBJECT_ID ( '"+procName+"', 'P' ) IS NOT NULL  DROP PROCEDURE "+procName+";";
                    try
                    {
                        accessor.executeUpdate(parent,null,sql);
                    }
                    catch(Throwable t)
                    {
                        System.err.println(body);
                    }

                    // The create runs even when the drop failed; its own failure is only printed.
                    try
                    {
                        accessor.executeUpdate(parent,null,body);
                    }
                    catch(Throwable t)
                    {
                        System.err.println(body);
                    }
                }
            }
        }
    }

    /**
     * Builds column='v1' OR column='v2', skipping nulls and doubling single quotes. Example: name
     * with {O'Neil, null, 5} gives name='O''Neil' OR name='5'; an empty or all-null array gives an
     * empty string.
     */
    public static String getOrExpression(String columnName,Object[] values)
    {
        StringBuilder b=new StringBuilder();
        for(Object value:values)
        {
            if(value!=null)
            {
                if(b.length()>0)
                    b.append(" OR ");

                b.append(columnName).append("=");
                b.append("'").append(String.valueOf(value).replace("'","''")).append("'");
            }
        }
        return b.toString();
    }
}
