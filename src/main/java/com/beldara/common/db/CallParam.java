/*
 * Runtime field annotation read by CallContext.addParamClass; order fixes the parameter position,
 * direction defaults to IN.
 */
package com.beldara.common.db;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.ralledor.sqldb.Param;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface CallParam
{
    int order();
    Param.Direction direction() default Param.Direction.IN;
}
