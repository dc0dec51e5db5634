/*
 * Kept at runtime so that code reading fields reflectively can find it; only fields may carry it,
 * and its value must always be given.
 */
package org.ralledor.sqldb;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the column that a field stands for when it differs from the field name: the column of a
 * table-valued parameter, or the result column that RowSet.mapHack copies into the field.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ColumnNameAlias {

	String value();

}
