/*
 * Outcome values for an operation: success, timeout or server error.
 */
package com.fenrolio.net;

public enum Status {
	SUCCESS, TIMEOUT, SERVER_ERROR
}
