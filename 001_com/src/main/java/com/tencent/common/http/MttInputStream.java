package com.tencent.common.http;

import java.io.IOException;
import java.io.InputStream;

/** A response body stream that counts the bytes read and reports them as received flow. */
public class MttInputStream extends InputStream {
    /** Told when reading the body fails. */
    public interface IExceptionHandler {
        void onException(Throwable e);
    }

    private final InputStream delegate;
    private final boolean countFlow;
    private IFlowListener flowListener;
    private IExceptionHandler exceptionHandler;
    private int flowTotal;

    public MttInputStream(InputStream in, boolean countFlow) {
        delegate = in;
        this.countFlow = countFlow;
    }

    public void setFlowListener(IFlowListener listener) {
        flowListener = listener;
    }

    public void setExceptionHandler(IExceptionHandler handler) {
        exceptionHandler = handler;
    }

    public int getFlow() {
        return flowTotal;
    }

    private int count(int n) {
        if (countFlow && n > 0) {
            flowTotal += n;
            if (flowListener != null) {
                flowListener.onFlow(1, n);
            }
        }
        return n;
    }

    private IOException failed(IOException e) {
        if (exceptionHandler != null) {
            exceptionHandler.onException(e);
        }
        return e;
    }

    @Override
    public int read() throws IOException {
        try {
            int b = delegate.read();
            if (b >= 0) {
                count(1);
            }
            return b;
        } catch (IOException e) {
            throw failed(e);
        }
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        try {
            return count(delegate.read(buffer, offset, length));
        } catch (IOException e) {
            throw failed(e);
        }
    }

    @Override
    public int available() throws IOException {
        return delegate.available();
    }

    @Override
    public void close() throws IOException {
        delegate.close();
    }
}
