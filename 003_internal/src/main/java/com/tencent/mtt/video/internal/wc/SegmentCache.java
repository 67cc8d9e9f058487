package com.tencent.mtt.video.internal.wc;

/**
 * One byte range [offset, offset + size) of an MP4 download, chained with the others into a ring
 * through next. cachedSize bytes from offset are held; reading goes on at offset + readOffset.
 * A size of Integer.MAX_VALUE means the range runs to the end of the file.
 */
public abstract class SegmentCache implements Comparable<SegmentCache> {

    public enum SegmentStatus {
        NOT_DOWNLOAD, DOWNLOADING, CACHED, ERROR
    }

    public String url;
    public long offset;
    public long size;
    public long cachedSize;
    public long readOffset;
    public SegmentStatus status = SegmentStatus.NOT_DOWNLOAD;
    public SegmentCache next;
    public boolean isUseMemory;
    public IHttpDownloader downloader;

    protected SegmentCache(String url, long offset, long size, boolean useMemory) {
        this.url = url;
        this.offset = offset;
        this.size = size;
        this.isUseMemory = useMemory;
    }

    /**
     * Reads from the read position. Returns the bytes read, 0 when nothing is held there yet, -1
     * at the end of the range and -2 on a read error.
     */
    public abstract int read(byte[] buffer, int pos, int len);

    /**
     * Appends downloaded bytes after the cached ones. Returns the bytes taken, -1 when the range
     * is already full and -2 on a write error.
     */
    public abstract int write(byte[] buffer, int pos, int len);

    public abstract void close();

    public boolean isIn(long position) {
        return position >= offset && position < offset + size;
    }

    public boolean isCached(long position) {
        return position >= offset && position < offset + cachedSize;
    }

    /** Moves the read position to the absolute position. */
    public int seek(long position) {
        readOffset = position - offset;
        return 0;
    }

    /** Stops the running download; a segment that was downloading is left cached or not started. */
    public void stopDownloader() {
        if (downloader != null) {
            downloader.stop();
            downloader = null;
        }
        if (status == SegmentStatus.DOWNLOADING) {
            status = cachedSize >= size ? SegmentStatus.CACHED : SegmentStatus.NOT_DOWNLOAD;
        }
    }

    @Override
    public int compareTo(SegmentCache another) {
        return offset < another.offset ? -1 : (offset == another.offset ? 0 : 1);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[offset=" + offset + ", size=" + size + ", cached=" + cachedSize
                + ", read=" + readOffset + ", " + status + "]";
    }
}
