/*
 * Wraps a stream to read unsigned big-endian bytes and 16-bit and 32-bit values, each built from
 * single-byte reads, so a short read throws EOFException instead of returning a partial value.
 */
package com.philips.bluray.io;

import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/** Reads big-endian unsigned values; a read past the end throws EOFException. */
public class UnsignedByteEnabledInputStream extends FilterInputStream {

	public UnsignedByteEnabledInputStream(InputStream in) {
		super(in);
	}

	public short readUnsignedByte() throws IOException {
		int b = in.read();
		if (b < 0)
			throw new EOFException();
		return (short) b;
	}

	public int readUnsignedInt16() throws IOException {
		// Java evaluates the left operand first, so the high byte comes first: 0x12 then 0x34 give
		// 0x1234.
		return (readUnsignedByte() << 8) | readUnsignedByte();
	}

	public long readUnsignedInt32() throws IOException {
		// The cast to long before the shift keeps values of 0x80000000 and above positive.
		return ((long) readUnsignedInt16() << 16) | readUnsignedInt16();
	}

	/** Fills the whole array. */
	public int read(byte[] b) throws IOException {
		for (int i = 0; i < b.length; i++)
			b[i] = (byte) readUnsignedByte();
		return b.length;
	}
}
