package com.tencent.common.imagecache;

/** A failed picture download, with the task's error code and the HTTP status. */
public class PictureException extends Exception {
    public final int errorCode;
    public final int statusCode;

    public PictureException(Throwable cause, int errorCode, int statusCode) {
        super("picture fetch failed: error " + errorCode + ", status " + statusCode, cause);
        this.errorCode = errorCode;
        this.statusCode = statusCode;
    }
}
