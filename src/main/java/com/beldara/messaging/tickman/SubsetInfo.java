/*
 * Immutable record of a file name with its salt, digest and line count; the constructor takes the
 * file name first, unlike the field order.
 */
package com.beldara.messaging.tickman;

public class SubsetInfo {

	public final String salt; 
	public final String digest;
	public final String fileName;
	public final long lines;
	
	public SubsetInfo(String fileName, String salt, String digest, long lines)
	{
		this.salt = salt;
		this.digest = digest;
		this.fileName = fileName;
		this.lines = lines;
	}
}
