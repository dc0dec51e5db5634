package com.beldara.messaging.cas;

/**
 * Used by the configuration of a derived field. That is a programmatically defined
 * column that it is filled in with custom data produced by additional computations.
 * 
 * Can be applied to PIN, Game and Game Activity derived fields. 
 */
public class Field {
	public String Name;
	/**
	 * Has no default, so Type is null until assigned.
	 */
	public FieldType Type;
}
