/*
 * Parses a ZIP file's central directory into a name-keyed map of entries and can rewrite one entry
 * as a standalone one-entry ZIP whose only member is named classes.dex. The constructor locates
 * the end-of-central-directory record, then walks every central header through a windowed stream
 * over the same RandomAccessFile. readLocalHeader fills an entry's local-header fields, and
 * extractEntry then uses the entry's offsets and lengths to copy bytes into a temporary file that
 * is renamed to the destination. Archives spread over several disks are rejected.
 */
package com.tencent.mtt.multidex;

import android.os.Build;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.Random;
import java.util.zip.ZipException;

/**
 * 直接从zip中取dex，不支持spanned格式
 */
public class ZipArchive implements Closeable {
	/**
	 * Used to decode entry names and the archive comment while the central directory is read.
	 */
	public static final Charset UTF8_CHARSET = Charset.forName("UTF-8");
	/* Zip中源文件 */
	private RandomAccessFile raf;

	/* 临时文件，如果非空，文件会在close时被删除 */
	private File tempFile;

	/* 由中央文件头属性组成的各条entry */
	private LinkedHashMap<String, ShareItemBase> entries;

	/* zip文件的路径 */
	private final String path;


	/* 此zip文件的注释 */
	private String comment;

	/**
	 * Mode 5 differs from mode 1 only by bit 4, which marks the file as temporary. Such a file is
	 * registered for deletion on VM exit and deleted again in close.
	 */
	public ZipArchive(File zipFile, int mode) throws IOException {
		this.entries = new LinkedHashMap<String, ShareItemBase>();
		this.path = zipFile.getPath();
		// mode 1：只读，mode 5：只读且为临时文件
		if ((mode != 1) && (mode != 5)) {
			throw new IllegalArgumentException("Bad mode: " + mode);
		}
		if ((mode & 4) != 0) {
			tempFile = zipFile;
			tempFile.deleteOnExit();
		} else {
			tempFile = null;
		}
		// The directory is parsed once, and the handle is closed in finally even when parsing
		// throws. The raf field is not cleared, so ensureOpen still passes afterwards.
		this.raf = new RandomAccessFile(path, "r");
		try {
			readCentralDirectory();
		} finally {
			raf.close();
		}
	}

	public ZipArchive(File zipFile) throws ZipException, IOException {
		this(zipFile, 1);
	}


	/**
	 * 从zip文件末尾找出那个EOCD字段值，它固定有22个字节，只读一次就可以了。 
	 * 4个字节: signature
	 * 2 diskNumber: number of this disk
	 * 2 diskWithCentralDir: number of the disk with the start of the central directory
	 * 2 totalNumberOfRecordsInDisk: total number of entries in the central dir on this disk
	 * 2 totalNumberOfRecords: total number of entries in the central dir
	 * 4 centralDirSize: size of the central directory
	 * 4 centralDirOffset: offset of start of central directory with respect to the starting disk number
	 * 2 commentLen: .ZIP file comment length
	 * 读comment时再由commentLen读出comment字串  
	 * 本函数执行时，句柄在调用前己打开
	 */
	private void readCentralDirectory() throws IOException {
		/*
		 * 从文件末尾向前找出EOCD的签名，它是最后的22个字节，加上末尾的文件注释，长度不超过 65536
		 */
		long scanOffset = raf.length() - 22;
		// 22 bytes is the smallest possible end record, so any shorter file cannot hold one.
		if (scanOffset < 0) {
			Log.i("Multidex",
					"File too short to be a zip file: " + raf.length());
			throw new ZipException("File too short to be a zip file: "
					+ raf.length());
		}
		raf.seek(0);
		// ZIP integers are little-endian, while RandomAccessFile reads big-endian, so every
		// multi-byte field is byte-reversed after reading.
		final int headerMagic = Integer.reverseBytes(raf.readInt());//直接读是从高字节起读
		// An archive that begins with the end-record signature has no local headers at all and is
		// rejected as empty. Anything else not starting with a local-file-header signature is not
		// a ZIP.
		if (headerMagic == 0x06054b50) {
			Log.i("Multidex", "the headerMagic is error=" + headerMagic);
			throw new ZipException("Empty zip archive not supported");
		}
		if (headerMagic != 0x04034b50) {
			Log.i("Multidex", "Not a zip archive");
			throw new ZipException("Not a zip archive");
		}

		// The end record may be followed by a comment of up to 65535 bytes, so the backward search
		// covers at most 65536 positions. Example: a 100-byte file starts at 78 and stops at 0.
		long stopOffset = scanOffset - 65536;//最多不超过 65536
		if (stopOffset < 0) {
			stopOffset = 0;
		}
		/* 找出eocd把相关数据保存在variable中 */
		for (;;) {
			raf.seek(scanOffset);
			// The scan moves back one byte at a time and re-reads four bytes at each position
			// until the signature matches.
			if (Integer.reverseBytes(raf.readInt()) == 0x06054b50) {
				break;
			}
			scanOffset--;
			if (scanOffset < stopOffset) {
				Log.i("Multidex",
						"End Of Central Directory signature not found");
				throw new ZipException(
						"End Of Central Directory signature not found");
			}
		}

		// 读取 diskNumber, diskWithCentralDir, numEntries, and totalNumEntries
		long diskNumber = Short.reverseBytes(raf.readShort()) & 0xffff;
		long diskWithCentralDir = Short.reverseBytes(raf.readShort()) & 0xffff;
		long numEntries = Short.reverseBytes(raf.readShort()) & 0xffff;
		long totalNumEntries = Short.reverseBytes(raf.readShort()) & 0xffff;
		// The central directory size is not needed here, because entries are counted instead.
		raf.skipBytes(4);//centralDirSize size of the central directory
		final long centralDirOffset = Integer.reverseBytes(raf.readInt())
				& 0xffffffffL;//centralDirOffset offset of start of central directory with respect to the starting disk number
		// Read the comment length.
		final int commentLen = Short.reverseBytes(raf.readShort()) & 0xffff;

		// This implementation does not support reading archives which are split
		// across multiple files.
		if ((numEntries != totalNumEntries) || (diskNumber != 0)
				|| (diskWithCentralDir != 0)) {
			// numEntries counts entries on this disk and totalNumEntries counts them across all
			// disks. Any mismatch, or a nonzero disk number, means a multi-disk archive.
			Log.i("Multidex", "Spanned archives not supported");
			throw new ZipException("Spanned archives not supported");
		}

		// Read the archive comment
		if (commentLen > 0) {
			final byte[] commentBytes = new byte[commentLen];
			raf.readFully(commentBytes);
			// Below API level 9 a present comment aborts parsing with a plain IOException instead
			// of being decoded.
			if (Build.VERSION.SDK_INT < 9) {
				Log.i("Multidex", "in old way!!");
				throw new IOException();
			} else {
				this.comment = new String(commentBytes, 0,
						commentBytes.length, UTF8_CHARSET);
			}
		}

		/* 现在开始读每个记录的头部 */
		final RafInputStream rafStream = new RafInputStream(this.raf,
				centralDirOffset);
		// Each central header is parsed from this buffered stream, which starts at
		// centralDirOffset and ends at the file end.
		final BufferedInputStream bufStream = new BufferedInputStream(rafStream,
				4096);

		// hdrBuf is shared across all iterations, so each entry must take what it needs from it
		// before the next one is read.
		byte[] hdrBuf = new byte[46];// 中央目录头固定部分为46个字节
		// offset tracks where the current central header starts and is handed to each new entry.
		long offset = centralDirOffset;
		for (int i = 0; i < numEntries; i++) {
			ShareItemBase newEntry = new ShareItemBase(hdrBuf, bufStream,
					UTF8_CHARSET, offset);

			// A local header must precede the central directory, so an offset at or beyond it is
			// corrupt.
			if (newEntry.localHeaderRelOffset >= centralDirOffset) {
				Log.e("Multidex", "read localHeaderRelOffset is error!!");
				throw new ZipException(
						"Local file header offset is after central directory");
			}
			String entryName = newEntry.getName();
			// The map keeps central-directory order, and put returns any earlier entry with the
			// same name, which is treated as a fatal duplicate.
			ShareItemBase previousValue = entries.put(entryName, newEntry);
			if (previousValue != null) {
				Log.i("Multidex", "duplicate entry name, error");
				throw new ZipException("Duplicate entry name: " + entryName);
			}
			long nextEntryOffset;
			// Each central header spans 46 fixed bytes plus its name, extra and comment fields.
			// Example: an 11-byte name with no extra or comment advances offset by 57.
			int nameRead = (newEntry.nameLength > 0 ? newEntry.nameLength : 0);
			int headerRead = nameRead + 46;
			long extraSize = (newEntry.extraLength > 0 ? newEntry.extraLength : 0);
			nextEntryOffset = headerRead + extraSize;
			long commentSize = (newEntry.commentLength > 0 ? newEntry.commentLength : 0);
			nextEntryOffset += commentSize;
			offset += nextEntryOffset;
		}
	}

	/*
	 * 读取本地header（也称local file header或zip_file)
	 */

	public static ShareItemBase readLocalHeader(RandomAccessFile raf, ShareItemBase newEntry)
			throws IOException {
		// The passed entry itself is filled in and returned, not a copy, so the caller's object
		// gains the local-header fields.
		long posOld = newEntry.localHeaderRelOffset;
		ShareItemBase entry = newEntry;
		boolean needDataDesc = false;

		RafInputStream rafStream = new RafInputStream(raf, posOld);
		DataInputStream buffStream = new DataInputStream(rafStream);
		// Reads through a stream starting at the entry's local header. The masked long compares
		// the signature as an unsigned 32-bit value.
		long sigMagic = Integer.reverseBytes(buffStream.readInt())&0xffffffffL;
		if (sigMagic != 0x04034b50L) {
			Log.i("Multidex", "sig is not LocSIG");
			throw new IOException(
					"read sig is not LOCSIG not equal 0x4034b50");
		}
		// Skips the version-needed field.
		buffStream.skip(2); // jump
		// localplatform ,TotalstreamLength=30,sig=4,ver=2,flag=2,bsize=2,intobsize=4,size=4,longoffset=8,filename length=2,extralength=2

		int generalBitFlag = Integer.reverseBytes(buffStream.readShort()<<16)&0xffff; //在java中的lower part 正好是高字节部分，所以要颠倒一下
		// Bit 3 of the flags means sizes follow the data in a 16-byte descriptor, which is counted
		// into localSize.
		if ((generalBitFlag & 8) != 0) {
			needDataDesc = true;
		}

		// The 18 skipped bytes are method, time, date, CRC, compressed size and uncompressed size,
		// which lands on the name-length field at header offset 26.
		buffStream.skip(18); // 跳到文件名长度字段
		int nameLength = Short.reverseBytes(buffStream.readShort()) & 0xffff;
		int extraLength = Short.reverseBytes(buffStream.readShort()) & 0xffff;

		entry.nameLength = nameLength;// filename

		entry.extraLength = extraLength;
		entry.hasDataDescriptor = needDataDesc;
		// localSize is the total span of this entry's local record. Example: an 11-byte name, no
		// extra, 1000 compressed bytes and a descriptor give 30+11+0+1000+16 = 1057.
		entry.localSize = 30 + nameLength + extraLength
				+ entry.compressedSize + (needDataDesc ? 16 : 0);
		return entry;
	}

	/**
	 * Writes the value into buf[0..3] least significant byte first. Example: 0x06054b50 becomes 50
	 * 4b 05 06.
	 */
	private static void writeIntLE(byte[] buf, int value) {
		buf[0] = (byte) (value & 0xFF);
		buf[1] = (byte) ((value & 0xFF00) >> 8);
		buf[2] = (byte) ((value & 0xFF0000) >> 16);
		buf[3] = (byte) ((value & 0xFF000000) >> 24);
	}
	
	/**
	 * Only the low four bytes of the value are written, little-endian, into a 4-byte buffer.
	 */
	private static void writeLongLE(byte[] buf,Long value){
		buf[0] =(byte) (0xFF &value);
		buf[1] =(byte) ((0xFF00 & value)>> 8);
		buf[2] =(byte)((0xFF0000 & value) >> 16);
		buf[3] =(byte)((0xFF000000 & value) >> 24);
	}

	private static void writeShortLE(byte[] buf, int value) {
		buf[0] = (byte) (value & 0xFF);
		buf[1] = (byte) ((value & 0xFF00) >> 8);
	}

	/*
	 * 从zip中把指定entry剖出为只含classes.dex的单独zip文件，再改名为destFile。
	 */
	@SuppressWarnings("resource")
	public static void extractEntry(RandomAccessFile raf, File destFile, ShareItemBase entry,String matchName)
			throws IOException {
		Log.i("Multidex","the dest absulute path is"+destFile.getAbsolutePath());
		Log.i("Multidex","the dest path is"+destFile.getPath());
		Log.i("Multidex","the dest name is"+destFile.getName());
		// The match name, current time and a random long together make the temporary name unlikely
		// to collide within the destination directory.
		File tempFile = new File(destFile.getParentFile(),matchName + "_" + String.valueOf(System.currentTimeMillis())+String.valueOf(new Random().nextLong()) + ".zip");
		Log.i("Multidex", "Extracting " + tempFile.getPath());
		RandomAccessFile localFile = new RandomAccessFile(tempFile.getPath(), "rw");

		//复制本地文件头的前26个字节
		localFile.seek(0);
		raf.seek(entry.localHeaderRelOffset);
		byte[] tempByte = new byte[26];
		// Copies the fixed local-header bytes up to the name-length field unchanged: signature,
		// versions, flags, method, time, CRC and sizes.
		localFile.write(tempByte, 0, raf.read(tempByte, 0, 26));
		
		//写入新的filename length
		localFile.seek(26);
		// The copied entry is always renamed to classes.dex, which is 11 bytes in any
		// ASCII-compatible default charset. That length is written into both the local and the
		// central header.
		String saveName = new String("classes.dex");
		int filenameLength = saveName.getBytes().length;
		byte[] nameLengthBytes = new byte[2];
		writeShortLE(nameLengthBytes, filenameLength);
		localFile.write(nameLengthBytes);
		
		//复原2个字节的附加字段长度
		raf.seek(entry.localHeaderRelOffset + 28);
		localFile.seek(28);
		tempByte = new byte[2];
		raf.read(tempByte, 0, 2);
		localFile.write(tempByte);
		
		localFile.write(saveName.getBytes());

		// 复原附加字段
		raf.seek(entry.localHeaderRelOffset + 30 + entry.nameLength);
		localFile.seek(filenameLength+30);
		long readPos = raf.getFilePointer();
		long writePos = localFile.getFilePointer();
		long tsize = entry.extraLength;
		final int BUFFEREDLENGTH = 8192;
		byte[] tempBuf = new byte[BUFFEREDLENGTH];
		if (tsize > 0) {
			if (BUFFEREDLENGTH < tsize) {
				long pos = readPos;
				// Copies in 8192-byte chunks while more than one chunk remains, then copies the
				// remainder in one read. Example: 20000 bytes go as 8192, 8192 and a final 3616.
				while (tsize > BUFFEREDLENGTH) {
					int temp = raf.read(tempBuf, 0, BUFFEREDLENGTH);
					if (temp > 0) {
						pos += temp;
						localFile.write(tempBuf, 0, temp);
						tsize -= temp;
						raf.seek(pos);
					} else {
						Log.i("Multidex", "read compressized error");
						break;
					}
				}
			}
			int mm = (int) (tsize & 0xFFFF);
			tempByte = new byte[mm];
			localFile.write(tempByte, 0, raf.read(tempByte, 0, mm));
		}

		// 复制压缩数据
		raf.seek(readPos+entry.extraLength);
		localFile.seek(writePos+entry.extraLength);
		readPos = raf.getFilePointer();
		writePos = localFile.getFilePointer();
		tsize = entry.compressedSize;
		Log.i("Multidex", "tsize="+tsize);
		if (tsize > 0) {
			if (BUFFEREDLENGTH < tsize) {
				long pos = readPos;
				while (tsize > BUFFEREDLENGTH) {
					int temp = raf.read(tempBuf, 0, BUFFEREDLENGTH);
					if (temp > 0) {
						pos += temp;
						localFile.write(tempBuf, 0, temp);
						tsize -= temp;
						raf.seek(pos);
					} else {
						Log.i("Multidex", "read compressized error");
						break;
					}
				}
			}
			int mm = (int) (tsize & 0xFFFF);
			tempByte = new byte[mm];
			localFile.write(tempByte, 0, raf.read(tempByte, 0, mm));
		}
		// The optional 16-byte data descriptor directly follows the compressed data in both files.
		raf.seek(readPos+entry.compressedSize);
		localFile.seek(writePos+entry.compressedSize);
		if (entry.hasDataDescriptor) {
			tempByte = new byte[16];
			localFile.write(tempByte, 0, raf.read(tempByte, 0, 16));
		}
		// The single central header is written right after the copied local record, and writePos
		// remembers where it starts so the end record can point to it.
		raf.seek(entry.centralHeaderOffset);
		readPos = raf.getFilePointer();
		writePos = localFile.getFilePointer();
		//复写CFD前28字节的字段
		tempByte = new byte[28];
		localFile.write(tempByte, 0, raf.read(tempByte, 0, 28));
		//写入CFD文件名长度
		localFile.seek(writePos+28);
		localFile.write(nameLengthBytes);
		//复写cfd 30到41字节的字段
		raf.seek(readPos+30);
		localFile.seek(writePos+30);
		tempByte = new byte[12];
		raf.read(tempByte);
		localFile.write(tempByte);
		//cfd 42处的本地文件头偏移写为0
		raf.seek(readPos+42);
		localFile.seek(writePos+42);
		localFile.writeLong(0);
		//写cfd 固定46字节后的文件名
		raf.seek(readPos+46);
		localFile.seek(writePos+46);
		localFile.write(saveName.getBytes());

		//写入附加字段和注释
		raf.seek(entry.centralHeaderOffset + 46 + entry.nameLength);
		localFile.seek(writePos + 46 + saveName.getBytes().length);
		if (entry.extraLength > 0) {
			localFile.write(entry.extra);
		}

		if (entry.comment != null) {
			localFile.write(entry.comment.getBytes());
		}

		//写入eocd,共22字节
		localFile.seek(writePos + 46 + saveName.getBytes().length + entry.extraLength + entry.commentLength);
		tempByte = new byte[4];
		writeIntLE(tempByte, 0x06054b50);
		localFile.write(tempByte);
		
		localFile.writeShort(0);
		localFile.writeShort(0);
		// The central directory size is the one header's 46 fixed bytes plus its name, extra and
		// comment. Together with the entry counts of 1 and 1, this describes a single-disk,
		// single-entry archive.
		long tolsize = 46 + saveName.getBytes().length + entry.extraLength + entry.commentLength;
		byte[] numDiskBy = new byte[2];
		byte[] sumByBy = new byte[2];
		tempByte = new byte[4];
		writeShortLE(numDiskBy, 1);
		writeShortLE(sumByBy, 1);
		writeLongLE(tempByte, Long.valueOf(tolsize));
		localFile.write(numDiskBy);
		localFile.write(sumByBy);
		localFile.write(tempByte); // 写CD的总长度
		writeLongLE(tempByte, Long.valueOf(writePos)); 
		localFile.write(tempByte); // 写CD的偏移
		writeLongLE(tempByte, Long.valueOf(entry.commentLength));
		localFile.write(tempByte, 0, 2); // 写注释长度
		if (entry.commentLength > 0) {
			localFile.write(entry.comment.getBytes());
		}
		Log.i("Multidex", "write end,dest length="+tempFile.length());
		Log.i("Multidex", "Renaming to " + destFile.getPath());
		
		// A failed rename leaves the temporary file in place and reports both paths in the
		// exception.
		if (!tempFile.renameTo(destFile)) {
			Log.i("Multidex","Failed to rename \"" + tempFile.getAbsolutePath()
					+ "\" to \"" + destFile.getAbsolutePath() + "\"");
			throw new IOException("Failed to rename \""
					+  tempFile.getAbsolutePath()
					+ "\" to \"" + destFile.getAbsolutePath() + "\"");
		}
		tempFile.delete();
	}

	@Override
	public void close() throws IOException {
		RandomAccessFile localRaf = this.raf;
		if (localRaf != null) { // Only close initialized instances
			// Locking on the file waits out any RafInputStream read in progress. Clearing raf
			// first makes ensureOpen fail from then on.
			synchronized (localRaf) {
				this.raf = null;
				localRaf.close();
			}
			// Only archives opened in mode 5 have a tempFile to delete here.
			if (tempFile != null) {
				tempFile.delete();
				tempFile = null;
			}
		}
	}

	private void ensureOpen() {
		if (this.raf == null) {
			throw new IllegalStateException("Zip file closed");
		}
	}

	public ShareItemBase getEntry(String entryName) {
		ensureOpen();
		if (entryName == null) {
			throw new NullPointerException("entryName == null");
		}
		ShareItemBase result = entries.get(entryName);
		// Falls back to the name with a trailing slash, so a directory entry can be found by its
		// bare name.
		return result != null ? result : entries.get(entryName + "/");
	}

	/********************************************************************
	 * 从RandomAccessFile的指定区间读取数据的输入流
	 *******************************************************************/
	public static class RafInputStream extends InputStream {
		/**
		 * Several streams can share this file. Each read seeks to its own position under the
		 * file's lock, so their positions do not interfere.
		 */
		private final RandomAccessFile file;

		private long position;

		private long end;

		public RafInputStream(RandomAccessFile raf, long initialPosition,
				long end) {
			this.file = raf;
			
			this.position = initialPosition;
			this.end = end;
		}

		public RafInputStream(RandomAccessFile raf, long initialPosition)
				throws IOException {
			this(raf, initialPosition, raf.length());
		}

		@Override
		public int available() throws IOException {
			// Reports only whether any byte remains in the window, never how many.
			return position < end ? 1 : 0;
		}

		@Override
		public int read() throws IOException {
			return StreamUtils.readUnsignedByte(this);
		}

		@Override
		public int read(byte[] buffer, int offset, int byteCount) throws IOException {
			synchronized (file) {
				long bytesRemaining = end - position;
				// Reads are clamped to the end of the window. Once position reaches end, read
				// returns -1.
				if (byteCount > bytesRemaining) {
					byteCount = (int) bytesRemaining;
				}
				file.seek(position);
				int count = file.read(buffer, offset, byteCount);
				if (count > 0) {
					position += count;
					return count;
				} else {
					return -1;
				}
			}
		}

		@Override
		public long skip(long byteCount) throws IOException {
			// Skipping only moves the position, clamped to the window, without touching the file.
			if (byteCount > end - position) {
				byteCount = end - position;
			}
			position += byteCount;
			return byteCount;
		}
	}
}
