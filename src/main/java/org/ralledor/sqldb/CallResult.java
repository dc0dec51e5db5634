/*
 * Holds the arrays the call produced and hands them out unchanged; getRowSets returns the array
 * itself, not a copy.
 */
package org.ralledor.sqldb;

/**
 * What a stored procedure call returned: its result sets in order, and the values of its OUT and
 * IN_OUT parameters. Everything is read before the call's statement closes, so it stays usable
 * after the accessor is closed. The type parameter only tags the call.
 */
public class CallResult<T> {

	private final RowSet[] rowSets;
	private final Object[] outValues;

	CallResult(RowSet[] rowSets, Object[] outValues) {
		this.rowSets = rowSets;
		this.outValues = outValues;
	}

	/**
	 * The value of the OUT or IN_OUT parameter at this 0-based position of the call's parameter
	 * list; null for an IN parameter.
	 */
	public Object getOutValue(int index) {
		// outValues has one slot per parameter, so an index past the parameter list throws
		// ArrayIndexOutOfBoundsException.
		return outValues[index];
	}

	/**
	 * The result set at this 0-based position.
	 */
	public RowSet getRowSet(int index) {
		return rowSets[index];
	}

	public RowSet[] getRowSets() {
		return rowSets;
	}

}
