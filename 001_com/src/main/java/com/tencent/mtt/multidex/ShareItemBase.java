package com.tencent.mtt.multidex;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.zip.ZipException;

/**
 * One entry of a zip's central directory, read from its 46-byte fixed header followed by the
 * name, extra field and comment. Sizes and offsets are little-endian in the file.
 */
public class ShareItemBase {
	String name;
	long crc;
	long compressedSize;
	long size;
	int compressionMethod;
	int nameLength;
	int extraLength;
	int commentLength;
	byte[] extra;
	String comment;
	long localHeaderRelOffset;
	long centralHeaderOffset;
	long localSize;
	boolean hasDataDescriptor;

	ShareItemBase(byte[] hdrBuf, InputStream in, Charset charset, long centralHeaderOffset) throws IOException {
		StreamUtils.readFully(in, hdrBuf, 0, hdrBuf.length);
		if (readInt(hdrBuf, 0) != 0x02014b50) {
			throw new ZipException("Central Directory Entry not found");
		}
		this.centralHeaderOffset = centralHeaderOffset;
		compressionMethod = readShort(hdrBuf, 10);
		crc = readInt(hdrBuf, 16);
		compressedSize = readInt(hdrBuf, 20);
		size = readInt(hdrBuf, 24);
		nameLength = readShort(hdrBuf, 28);
		extraLength = readShort(hdrBuf, 30);
		commentLength = readShort(hdrBuf, 32);
		localHeaderRelOffset = readInt(hdrBuf, 42);

		byte[] nameBytes = new byte[nameLength];
		StreamUtils.readFully(in, nameBytes, 0, nameLength);
		name = new String(nameBytes, 0, nameLength, charset);
		if (extraLength > 0) {
			extra = new byte[extraLength];
			StreamUtils.readFully(in, extra, 0, extraLength);
		}
		if (commentLength > 0) {
			byte[] commentBytes = new byte[commentLength];
			StreamUtils.readFully(in, commentBytes, 0, commentLength);
			comment = new String(commentBytes, 0, commentLength, charset);
		}
	}

	public String getName() {
		return name;
	}

	private static long readInt(byte[] b, int off) {
		return (b[off] & 0xffL) | ((b[off + 1] & 0xffL) << 8) | ((b[off + 2] & 0xffL) << 16) | ((b[off + 3] & 0xffL) << 24);
	}

	private static int readShort(byte[] b, int off) {
		return (b[off] & 0xff) | ((b[off + 1] & 0xff) << 8);
	}
}
