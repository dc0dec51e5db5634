/*
 * Result values for adding a user: success, or the user already exists.
 */
package com.fenrolio.backend;

public enum AddUserStatus {
	SUCCESS, USER_EXISTS
}
