/*
 * Serializes values big-endian into a buffer whose size is fixed up front. The index advances by
 * 1, 4 or 8 bytes per value, and getBytes throws unless the buffer was filled exactly. Arrays are
 * written with a 4-byte length prefix, and a null array is written as length -1 with no data.
 */
package com.fenrolio.net;

import org.ralledor.utils.TypeUtils;

public class FixedLengthByteArrayWriter {

	private final byte[] bytes;
	private int index;

	public FixedLengthByteArrayWriter(int length){
		this.bytes = new byte[length];
	}
	
	public void write(byte value) throws Exception {
		bytes[index++] = value;
	}
	
	public void write(long value) throws Exception {
		TypeUtils.bigEndianLongToBytes(value, bytes, index);
		index += 8;
	}

	public void write(int value) throws Exception {
		TypeUtils.bigEndianIntToBytes(value, bytes, index);
		index += 4;
	}
	
	/**
	 * A non-null slice takes length + 4 bytes, e.g. length 3 consumes 7 bytes. A null array takes
	 * 4 bytes, and offset and length are ignored.
	 */
	public void write(byte[] bytes, int offset, int length)  {
		if(bytes == null) {
			TypeUtils.bigEndianIntToBytes(-1, this.bytes, index);
			index += 4;
		}
		else {
			TypeUtils.bigEndianIntToBytes(length, this.bytes, index);
			System.arraycopy(bytes, offset, this.bytes, index + 4, length);
			index += length + 4;
		}
	}
	
	public void write(byte[] bytes) {
		write(bytes, 0, bytes.length);
	}

	public byte[] getBytes() throws Exception {
		if(index != bytes.length)
			throw new Exception();
		return bytes;
	}
}
