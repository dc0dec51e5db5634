/*
 * Horizontal placement of a cell's content; RIGTH is used by the numeric formats.
 */
package com.beldara.common.reporting;

public enum Alignment
	{
	LEFT, RIGTH, CENTER
	}
