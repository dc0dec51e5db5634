/*
 * Builds INSERT and UPDATE statements from NameObject names and values and runs them, passing the
 * values in the same order as the question marks in the text. The accessor forms run through an
 * accessor the caller opens and closes, so several calls can share it, while the connector forms
 * call the connector directly or open and close an accessor of their own. The query helpers either
 * return the row set as it is or reduce it to its first row. writeEnumValues uses the insert path
 * to keep an enum's value table filled.
 */
package com.beldara.common.db;

import java.lang.reflect.Method;
import java.sql.Timestamp;
import java.util.HashSet;

import org.ralledor.core.NameObject;
import org.ralledor.sqldb.Accessor;
import org.ralledor.sqldb.Connector;
import org.ralledor.sqldb.Row;
import org.ralledor.sqldb.RowSet;
import org.ralledor.tracing.Trace;

/**
 * Statement helpers over an accessor or a connector. Values are always bound as parameters. Column
 * names are given as they appear in NameObjects and are bracketed unless they already are; table
 * names are used as given. The connector forms run on a connection of their own, in auto-commit.
 */
public class SqlUtils
{
    /**
     * The current time at the clock's millisecond precision, for use as a timestamp parameter.
     */
    public static Timestamp now()
    {
        return new Timestamp(System.currentTimeMillis());
    }

    public static RowSet executeQuery(Trace parent,Accessor accessor,String label,String sql,Object... params) throws Throwable
    {
        return accessor.executeQuery(parent,label,sql,params);
    }

    public static RowSet executeQuery(Trace parent,Connector connector,String label,String sql,Object... params) throws Throwable
    {
        return connector.executeQuery(parent,label,sql,params);
    }

    /**
     * The first row of the result, or null when there is none.
     */
    public static Row executeQueryOne(Trace parent,Accessor accessor,String label,String sql,Object... params) throws Throwable
    {
        return first(accessor.executeQuery(parent,label,sql,params));
    }

    public static Row executeQueryOne(Trace parent,Connector connector,String label,String sql,Object... params) throws Throwable
    {
        return first(connector.executeQuery(parent,label,sql,params));
    }

    /**
     * Only row 0 is read, and any further rows are ignored.
     */
    private static Row first(RowSet rowSet)
    {
        return rowSet.size()>0?rowSet.getRow(0):null;
    }

    /**
     * The number of rows changed.
     */
    public static int executeUpdate(Trace parent,Connector connector,String label,String sql,Object... params) throws Throwable
    {
        return connector.executeUpdate(parent,label,sql,params);
    }

    /**
     * INSERT INTO table (columns) VALUES (values); a failing insert (a duplicate key) throws.
     */
    public static int insert(Trace parent,Accessor accessor,String table,NameObject... columns) throws Throwable
    {
        // Passes a null label, as the Accessor form of insertAndGetLongKey does too.
        return insert(parent,null,accessor,table,columns);
    }

    public static int insert(Trace parent,String label,Accessor accessor,String table,NameObject... columns) throws Throwable
    {
        return accessor.executeUpdate(parent,label,insertSql(table,columns),values(columns));
    }

    public static int insert(Trace parent,String label,Connector connector,String table,NameObject... columns) throws Throwable
    {
        return connector.executeUpdate(parent,label,insertSql(table,columns),values(columns));
    }

    /**
     * Inserts the row and returns the identity the database generated for it.
     */
    public static long insertAndGetLongKey(Trace parent,Accessor accessor,String table,NameObject... columns) throws Throwable
    {
        return insertAndGetLongKey(parent,null,accessor,table,columns);
    }

    public static long insertAndGetLongKey(Trace parent,String label,Accessor accessor,String table,NameObject... columns) throws Throwable
    {
        return accessor.executeInsertAndGetLongKey(parent,label,insertSql(table,columns),values(columns));
    }

    public static long insertAndGetLongKey(Trace parent,String label,Connector connector,String table,NameObject... columns) throws Throwable
    {
        // try-with-resources closes the accessor whether the insert returns or throws, and the key
        // is read before it closes.
        try(Accessor accessor=connector.openAccessor(parent,label))
        {
            return insertAndGetLongKey(parent,label,accessor,table,columns);
        }
    }

    /**
     * Inserts one row per array of values, in the order of the columns, as one batch.
     */
    public static int[] insertBatch(Trace parent,String label,Accessor accessor,String table,Object[][] rows,String... columns) throws Throwable
    {
        // Building the text needs only the names, so each NameObject carries a null value; the
        // values come from rows, whose arrays must list them in the order of the columns.
        NameObject[] names=new NameObject[columns.length];
        for(int i=0;i<columns.length;i++)
            names[i]=new NameObject(columns[i],null);
        return accessor.executeBatchUpdate(parent,label,rows,insertSql(table,names));
    }

    /**
     * UPDATE table SET values WHERE key; returns the number of rows changed (0 when no row has the
     * key).
     */
    public static int updateSingleKeyRow(Trace parent,String label,Accessor accessor,String table,NameObject key,NameObject... values) throws Throwable
    {
        // The parameters are the SET values followed by the key, matching the key's question mark
        // at the end. Table Players with key PlayerID=5 and values FirstName=Ann, City=Austin
        // gives UPDATE Players SET [FirstName]=?,[City]=? WHERE [PlayerID]=? with the parameters
        // Ann, Austin, 5.
        return accessor.executeUpdate(parent,label,updateSql(table,key,values),updateValues(key,values));
    }

    public static int updateSingleKeyRow(Trace parent,String label,Connector connector,String table,NameObject key,NameObject... values) throws Throwable
    {
        return connector.executeUpdate(parent,label,updateSql(table,key,values),updateValues(key,values));
    }

    /**
     * Fills the table <EnumSimpleName>Values (Value, Name) with one row per constant: the constant's
     * getValue() and its name. Only constants whose value is not in the table yet are inserted.
     */
    public static <E extends Enum<E>> void writeEnumValues(Trace parent,Class<E> enumClass,Accessor accessor) throws Throwable
    {
        String table=enumClass.getSimpleName()+"Values";
        // getMethod finds only a public getValue, and its result must be a Number or the cast
        // below throws ClassCastException.
        Method getValue=enumClass.getMethod("getValue");
        getValue.setAccessible(true);

        // Values are compared as long, so a short code such as ProductType's 0 matches the BIGINT
        // 0 read back from the table.
        HashSet<Long> existing=new HashSet<>();
        // The table is read once, before any insert. For ProductType the table is
        // ProductTypeValues, and an empty one receives (0, Bingo) and (1, Skills).
        for(Row row:accessor.executeQuery(parent,null,"SELECT [Value] FROM "+table).rows())
            existing.add(row.getBIGINT("Value"));

        for(E constant:enumClass.getEnumConstants())
        {
            Object value=getValue.invoke(constant);
            if(!existing.contains(((Number)value).longValue()))
                insert(parent,accessor,table,new NameObject("Value",value),new NameObject("Name",constant.name()));
        }
    }

    private static String column(String name)
    {
        // Only a leading bracket is checked: Name becomes [Name], while [Name] stays as it is.
        return name.startsWith("[")?name:"["+name+"]";
    }

    private static String insertSql(String table,NameObject[] columns)
    {
        StringBuilder names=new StringBuilder();
        StringBuilder marks=new StringBuilder();
        for(int i=0;i<columns.length;i++)
        {
            if(i>0)
            {
                names.append(',');
                marks.append(',');
            }
            names.append(column(columns[i].getName()));
            marks.append('?');
        }
        // Table Games with the columns GameName and Abbreviation gives INSERT INTO Games
        // ([GameName],[Abbreviation]) VALUES (?,?); with no columns both lists come out empty.
        return "INSERT INTO "+table+" ("+names+") VALUES ("+marks+")";
    }

    private static Object[] values(NameObject[] columns)
    {
        // Values are taken in the order insertSql writes the names, so each value lines up with
        // its question mark.
        Object[] values=new Object[columns.length];
        for(int i=0;i<columns.length;i++)
            values[i]=columns[i].getValue();
        return values;
    }

    private static String updateSql(String table,NameObject key,NameObject[] values)
    {
        StringBuilder b=new StringBuilder("UPDATE ").append(table).append(" SET ");
        for(int i=0;i<values.length;i++)
        {
            if(i>0)
                b.append(',');
            b.append(column(values[i].getName())).append("=?");
        }
        return b.append(" WHERE ").append(column(key.getName())).append("=?").toString();
    }

    private static Object[] updateValues(NameObject key,NameObject[] values)
    {
        Object[] params=new Object[values.length+1];
        for(int i=0;i<values.length;i++)
            params[i]=values[i].getValue();
        params[values.length]=key.getValue();
        return params;
    }
}
