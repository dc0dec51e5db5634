/*
 * Each constant's name is written as-is into the log line.
 */
package org.ralledor.logging;

/**
 * Severity written at the start of each log line, from the most to the least severe.
 */
public enum Level {

	CRITICAL,
	ERROR,
	NOTICE,
	INFO

}
