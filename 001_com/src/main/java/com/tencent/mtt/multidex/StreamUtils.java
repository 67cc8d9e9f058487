package com.tencent.mtt.multidex;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicReference;

/**
 * 二进制流的实用工具
 */
public final class StreamUtils {
	private static AtomicReference<byte[]> cache = new AtomicReference<byte[]>();

	/**
	 * 从给定的输入流中读出一个无符号的字节.
	 *
	 * @param in
	 *            the stream
	 * @return the unsigned byte, or -1 at the end of the stream
	 * @throws IOException
	 *             on failure
	 */

	public static int readUnsignedByte(InputStream in) throws IOException {
		byte[] c = new byte[1];
		int res =  in.read(c,0,1);
		// Masking maps byte 0xFF to 255, so only end of stream yields -1.
		return (res != -1) ? (c[0] & 0xff) : -1;
	}

	/**
	 * 检查一个边界，边界不合法时抛出 {@code IOException}。
	 *
	 * @param arrayLength
	 *            the length of the array
	 * @param offset
	 *            the start of the specified range
	 * @param count
	 *            the length of the specified range
	 */
	public static void checkBounds(int arrayLength, int offset, int count)
			throws IOException {
		// (offset | count) is negative if either one is. Subtracting avoids offset + count
		// overflow. For example, length 10, offset 4 and count 7 is rejected because 6 < 7.
		if ((offset | count) < 0 || offset > arrayLength
				|| arrayLength - offset < count) {
			throw new IOException("indexOutOfBoundsException");
		}
	}

	/**
	 * 从输入流中读满指定长度的字节，流提前结束时抛出 {@code EOFException}.
	 *
	 * @param in
	 *            the stream
	 * @param bytes
	 *            the read buffer
	 * @param offset
	 *            the offset
	 * @param length
	 *            the length
	 */
	public static void readFully(InputStream in, byte[] bytes, int offset,
			int length) throws IOException {
		if (length != 0) {
			if (in == null) {
				throw new NullPointerException("in == null");
			}
			if (bytes == null) {
				throw new NullPointerException("dst == null");
			}
			StreamUtils.checkBounds(bytes.length, offset, length);
			// read may return fewer bytes than asked, so the loop runs until length is filled or
			// the stream ends.
			for (int j = length, i = offset; j > 0;) {
				int n = in.read(bytes, i, j);
				if (n < 0) {
					throw new EOFException();
				}
				j = j - n;
				i = i + n;
			}
		}
	}
}
