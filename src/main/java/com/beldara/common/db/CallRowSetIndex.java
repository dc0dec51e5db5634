/*
 * Marks an array field to receive the result row set at the given index, defaulting to 0.
 */
package com.beldara.common.db;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface CallRowSetIndex
{
    int value() default 0;
}
