package com.tencent.mtt.multidex;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.zip.CRC32;
import java.util.zip.ZipException;

/** computes the crc32 of the central directory of the zip archive at the path provided */
final class ZipCrc {

  /** returns a 32 bit CRC for the zip at the provided path */
  static long computeZipCrc(File zipFile) throws IOException {
    RandomAccessFile raf = new RandomAccessFile(zipFile, "r");
    try {
      EndRecord endRec = findEndRecord(raf);
      return computeCrc(raf, endRec);
    } finally {
      raf.close();
    }
  }

  /**
   * 从 a RandomAccessFile取得EndRecord值 throws ZipException if the file is not a valid zip. */
  static EndRecord findEndRecord(RandomAccessFile raf) throws IOException, ZipException {
    long fileMark = raf.length() - 22;
    if (fileMark < 0) {
      throw new ZipException("File too short to be a zip file: " + raf.length());
    }

    long scanOffset = fileMark - 65536;
    if (scanOffset < 0) {
      scanOffset = 0;
    }

    //从文件末尾向前搜索EndRecord签名'P','K',5,6
    int endSig = Integer.reverseBytes(0x06054b50);
    while (true) {
      raf.seek(fileMark);
      // not as efficient as using a byte array but saves implementing buffering
      if (raf.readInt() == endSig) {
        break;
      }

      if (--fileMark < scanOffset) {
        throw new ZipException("End Of Central Directory signature not found");
      }
    }

    // 跳过磁盘号和记录数
    raf.skipBytes(2);
    raf.skipBytes(2);
    raf.skipBytes(2);
    raf.skipBytes(2);
    EndRecord result = new EndRecord();
    // Read as unsigned little-endian 32-bit values.
    result.centralDirSize = Integer.reverseBytes(raf.readInt()) & 0xFFFFffffL;
    result.centralDirOffset =  Integer.reverseBytes(raf.readInt()) & 0xFFFFffffL;
    return result;
  }

  /** computes a 32 bit CRC for the central directory */
  static long computeCrc(RandomAccessFile raf, EndRecord end) throws IOException {
    CRC32 crc = new CRC32();
    long toRead = end.centralDirSize;
    raf.seek(end.centralDirOffset);
    // Reads at most 16384 bytes at a time and never past the directory. A 40000-byte directory
    // reads 16384, 16384, then 7232.
    int chunkSize = (int) Math.min(16384, toRead);
    byte[] buffer = new byte[16384];
    int count = raf.read(buffer, 0, chunkSize);

    // Stops at end of file even if fewer bytes than centralDirSize were read.
    while (count != -1) {
      crc.update(buffer, 0, count);
      toRead -= count;

      if (toRead == 0) {
        break;
      }
      chunkSize = (int) Math.min(16384, toRead);
      count = raf.read(buffer, 0, chunkSize);
    }

    return crc.getValue();
  }

  static class EndRecord {

    long centralDirSize;

    long centralDirOffset;
  }
}
