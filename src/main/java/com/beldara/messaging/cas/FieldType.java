/*
 * Value kinds a derived Field column can take, chosen through Field.Type.
 */
package com.beldara.messaging.cas;

public enum FieldType {
	Double, String, Long
}
