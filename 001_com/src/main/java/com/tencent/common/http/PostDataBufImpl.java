package com.tencent.common.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

/** A request body held in memory: raw bytes, or multipart form fields once a field is added. */
class PostDataBufImpl implements IPostDataBuf {
    private static final int SLICE = 8192;
    private byte[] data;
    private String boundary;
    private ByteArrayOutputStream fields;
    private volatile boolean canceled = false;

    @Override
    public String getBoundary() {
        return boundary;
    }

    @Override
    public int getLen() {
        byte[] body = toByteArray();
        return body == null ? 0 : body.length;
    }

    @Override
    public void setPostData(byte[] data) {
        this.data = data;
    }

    @Override
    public void addFieldData(String name, String value, String contentType) {
        if (fields == null) {
            fields = new ByteArrayOutputStream();
            boundary = "----MttFormBoundary" + Long.toHexString(System.nanoTime());
        }
        StringBuilder part = new StringBuilder();
        part.append("--").append(boundary).append("\r\n");
        part.append("Content-Disposition: form-data; name=\"").append(name).append("\"\r\n");
        if (contentType != null) {
            part.append("Content-Type: ").append(contentType).append("\r\n");
        }
        part.append("\r\n").append(value).append("\r\n");
        try {
            fields.write(part.toString().getBytes("UTF-8"));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public byte[] toByteArray() {
        if (fields == null) {
            return data;
        }
        try {
            return (fields.toString("UTF-8") + "--" + boundary + "--\r\n").getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void sendTo(OutputStream out, boolean background) throws IOException, InterruptedException {
        byte[] body = toByteArray();
        for (int off = 0; body != null && off < body.length && !canceled; off += SLICE) {
            out.write(body, off, Math.min(SLICE, body.length - off));
            if (background) {
                Thread.sleep(0);
            }
        }
        out.flush();
    }

    @Override
    public void cancel() {
        canceled = true;
    }
}
