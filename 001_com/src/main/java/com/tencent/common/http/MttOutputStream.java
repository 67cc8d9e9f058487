/*
 * Wraps another output stream, forwarding every write, flush and close to it while counting the
 * bytes written. Each counted write adds to a running total that getFlow returns. If a listener is
 * set, the size of each chunk is also reported to it under code 2.
 */
package com.tencent.common.http;

import java.io.IOException;
import java.io.OutputStream;

/**
 *写出数据的流量统计
 */

public class MttOutputStream extends OutputStream {
    private OutputStream delegate = null;
    private IFlowListener flowListener = null;
    private int flowTotal;

    public MttOutputStream(OutputStream os) {
        delegate = os;
    }

    public void setFlowListener(IFlowListener flowListener) {
        this.flowListener = flowListener;
    }

    @Override
    public void write(int oneByte) throws IOException {
        // With no delegate, the write is silently dropped and nothing is counted.
        if (delegate != null) {
            delegate.write(oneByte);
            // Counting happens only after the delegate write returns, so a write that throws adds
            // nothing.
            addFlow(1);
        }
    }

    @Override
    public void write(byte[] buffer) throws IOException {
        if (delegate != null) {
            delegate.write(buffer);
            addFlow(buffer.length);
        }
    }

    @Override
    public void write(byte[] buffer, int offset, int count) throws IOException {
        if (delegate != null) {
            delegate.write(buffer, offset, count);
            // Only count is added, not buffer.length, so writing a 100-byte slice of a 4096-byte
            // buffer adds 100.
            addFlow(count);
        }
    }

    @Override
    public void flush() throws IOException {
        if (delegate != null) {
            delegate.flush();
        }
    }

    @Override
    public void close() throws IOException {
        if (delegate != null) {
            delegate.close();
        }
    }

    public int getFlow() {
        return flowTotal;
    }

    void addFlow(int flow) {
        // A zero or negative count is ignored, so an empty write neither changes the total nor
        // notifies the listener.
        if (flow >= 1) {
            flowTotal += flow;
            if (null != flowListener) {
                flowListener.onFlow(2, flow);
            }
        }
    }
}
