package com.tencent.common.http;

import java.io.IOException;
import java.io.OutputStream;

/** A request body: its bytes (or multipart form fields), length, boundary, and how it is written out. */
public interface IPostDataBuf {
    String getBoundary();

    int getLen();

    void setPostData(byte[] data);

    /** Adds a multipart form field (name, value, content type or null). */
    void addFieldData(String name, String value, String contentType);

    byte[] toByteArray();

    /** background: written in slices so a background upload yields to other work. */
    void sendTo(OutputStream out, boolean background) throws IOException, InterruptedException;

    void cancel();

    default void sendTo(OutputStream out) throws IOException, InterruptedException {
        sendTo(out, false);
    }

    default boolean hasValidData() {
        return getLen() > 0;
    }

    default boolean isUploadFile() {
        return false;
    }
}
