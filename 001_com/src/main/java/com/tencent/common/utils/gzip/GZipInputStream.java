package com.tencent.common.utils.gzip;

import java.io.InputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

/** Inflates a deflate-coded stream: zlib-wrapped, or raw when nowrap. */
public class GZipInputStream extends InflaterInputStream {
    public GZipInputStream(InputStream in, int bufferSize, boolean nowrap) {
        super(in, new Inflater(nowrap), bufferSize > 0 ? bufferSize : 512);
    }
}
