/*
 * Turns the annotated fields of one object into an ordered stored-procedure parameter list, and
 * after the call writes output values and row sets back into that object. addParams or
 * addParamClass must run before execute. addParamClass sorts CallParam fields by order and appends
 * one Param for each, recording the list position of every OUT or IN_OUT field. CallRowSetIndex
 * fields are registered on the single output object. execute reads each output by its recorded
 * position and maps each row set by its index.
 */
package com.beldara.common.db;

import com.microsoft.sqlserver.jdbc.SQLServerDataTable;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.ralledor.sqldb.Accessor;
import org.ralledor.sqldb.CallResult;
import org.ralledor.sqldb.ColumnNameAlias;
import org.ralledor.sqldb.Param;
import org.ralledor.sqldb.RowSet;
import org.ralledor.tracing.Trace;

public class CallContext
{
    /**
     * Pairs a reflected field with its owning instance so execute can write an output value into
     * it.
     */
    static class ObjectField
    {
        public final Object object;
        public Field field;

        public ObjectField(Object object,Field field)
        {
            this.object=object;
            this.field=field;
        }

        public void setValue(Object value) throws IllegalArgumentException,IllegalAccessException
        {
            field.set(object,value);
        }
    }
    
    /**
     * The one object that receives outputs for this context; rowSetFields maps a result row-set
     * index to the array field it fills.
     */
    static class OutObject
    {
        public final Object object;
        public final HashMap<Integer,Field> rowSetFields;

        public OutObject(Object object)
        {
            this.object=object;
            rowSetFields=new HashMap<>();
        }
    }

    private final ArrayList<Param> parameters;
    /**
     * The key is the position the parameter took in parameters, which execute passes to
     * getOutValue.
     */
    private final HashMap<Integer,ObjectField> outMap;
    /**
     * Stays null until an OUT, IN_OUT or row-set field is registered; execute skips row-set
     * mapping while it is null.
     */
    private OutObject out;

    public CallContext()
    {
        parameters=new ArrayList<>();
        outMap=new HashMap<>();
    }

    public void addParam(Param param)
    {
        parameters.add(param);
    }

    /**
     * A Param with a null direction is not sent itself; its inValue is expanded in place, so
     * positions keep the given order. Example: In(a), then a holder with order 1 IN and order 2
     * OUT fields, gives positions 0, 1 and 2, with outMap holding 2.
     */
    public void addParams(Param... params) throws Exception
    {
        for(Param param:params)
        {
            if(param.direction==null)
                addParamClass(param.inValue);
            else
                parameters.add(param);
        }
    }

    public void addParamClass(Object object) throws Exception
    {
        Class<?> iClass=object.getClass();
        // Keyed by order, so positions follow order values rather than declaration order; gaps
        // such as 1, 5, 9 are allowed, and a repeated order throws.
        TreeMap<Integer,ObjectField> sorted=new TreeMap<>();
        for(Field field:iClass.getDeclaredFields())
        {
            CallParam callParam=field.getDeclaredAnnotation(CallParam.class);
            if(callParam!=null)
            {
                ObjectField existing=sorted.get(callParam.order());
                if(sorted.containsKey(callParam.order()))
                    throw new Exception("Field "+field.getName()+" and field "+existing.field.getName()+" cannot have same order. Order="+callParam.order());

                field.setAccessible(true);
                sorted.put(callParam.order(),new ObjectField(object,field));
            }

            CallRowSetIndex callRowSet=field.getDeclaredAnnotation(CallRowSetIndex.class);
            if(callRowSet!=null)
            {
                field.setAccessible(true);
                setOut(object,field);
            }
        }

        for(ObjectField objectField:sorted.values())
        {
            Field field=objectField.field;
            CallParam callParam=field.getDeclaredAnnotation(CallParam.class);
            if(callParam.direction()==Param.Direction.IN)
            {
                // An IN array becomes one table-valued parameter: columns come from the component
                // type's declared fields, named by ColumnNameAlias when present, and each element
                // adds one row.
                if(field.getType().isArray())
                {
                    SQLServerDataTable sourceDataTable=new SQLServerDataTable();
                    Class<?> paramType=field.getType().getComponentType();
                    // Keeps the column field order so each row's values line up with the metadata
                    // added below.
                    Field[] childFields=new Field[paramType.getDeclaredFields().length];
                    for(int i=0;i<paramType.getDeclaredFields().length;i++)
                    {
                        Field childField=paramType.getDeclaredFields()[i];
                        childField.setAccessible(true);
                        childFields[i]=childField;
                        ColumnNameAlias columnNameAlias=childField.getAnnotation(ColumnNameAlias.class);
                        String name=(columnNameAlias!=null)?columnNameAlias.value():childField.getName();
                        int sqlType=Param.getSqlType(childField.getType());
                        sourceDataTable.addColumnMetadata(name,sqlType);
                    }

                    Object array=field.get(objectField.object);
                    for(int i=0,len=Array.getLength(array);i<len;i++)
                    {
                        Object childObject=Array.get(array,i);
                        Object[] row=new Object[childFields.length];
                        for(int j=0;j<childFields.length;j++)
                            row[j]=childFields[j].get(childObject);

                        sourceDataTable.addRow(row);
                    }
                    // -153: table-valued parameter
                    parameters.add(Param.In(-153,sourceDataTable));
                }
                else
                    parameters.add(Param.In(field.get(objectField.object)));
            }
            else if(callParam.direction()==Param.Direction.IN_OUT)
            {
                if(field.getType().isArray())
                    throw new Exception();

                // Read before the add, so the size equals the index the new parameter receives.
                outMap.put(parameters.size(),objectField);
                parameters.add(Param.InOut(field.get(objectField.object)));
                // Registers this object as the output target even without row-set fields; outputs
                // from a second object in the same context throw.
                setOut(object,null);
            }
            else if(callParam.direction()==Param.Direction.OUT)
            {
                if(field.getType().isArray())
                    throw new Exception();

                outMap.put(parameters.size(),objectField);
                parameters.add(Param.Out(field.getType()));
                setOut(object,null);
            }
        }
    }

    /**
     * Allows one output object per context; a null field only registers the object, otherwise the
     * field's row-set index must not already be taken.
     */
    private void setOut(Object object,Field field) throws Exception
    {
        if(out==null)
            out=new OutObject(object);
        else if(out.object!=object)
            throw new Exception();

        if(field==null)
            return;

        CallRowSetIndex callRowSet=field.getDeclaredAnnotation(CallRowSetIndex.class);
        if(out.rowSetFields.containsKey(callRowSet.value()))
            throw new Exception();

        out.rowSetFields.put(callRowSet.value(),field);
    }

    /**
     * Copies each OUT value into its field by recorded position, then, if an output object exists,
     * maps each indexed row set via mapHack into the component type of its array field.
     */
    public CallResult<Void> execute(Accessor accessor,Trace parent,String procedureName) throws Throwable
    {
        CallResult<Void> result=accessor.executeCall(parent,procedureName,Void.class,parameters,procedureName);
        for(Map.Entry<Integer,ObjectField> entry:outMap.entrySet())
        {
            Object obj=result.getOutValue(entry.getKey());
            entry.getValue().setValue(obj);
        }
        
        if(out==null)
            return result;
        
        for(Map.Entry<Integer,Field> entry:out.rowSetFields.entrySet())
        {
            RowSet rowSet=result.getRowSet(entry.getKey());
            Field rowSetField=entry.getValue();
            Object obj=rowSet.mapHack(rowSetField.getType().getComponentType());
            rowSetField.set(out.object,obj);
        }
        
        return result;
    }
}
