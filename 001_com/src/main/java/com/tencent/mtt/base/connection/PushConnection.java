package com.tencent.mtt.base.connection;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A long-lived TCP connection to the push server. The client's packets frame themselves: a
 * Command after its own 2-byte length, or a 2-byte browser state word (0xFF00 | state); they go
 * out as they are, on a writer thread. The server answers in the same words: a 2-byte value from
 * 0xFF00 up is a response code (handed to handleRespCode), a smaller one is the length of a packet
 * (itself included) whose Command is handed to onResponse. Answers are read on a reader thread.
 */
public class PushConnection extends Connection {
    public boolean useIpList = false;
    public byte connType = 0;

    private ConnectionConfig config;
    private PushErrorListener errorListener;
    private final ArrayList<IResponseHandler> handlers = new ArrayList<IResponseHandler>();
    private final ArrayList<PushCallback> callbacks = new ArrayList<PushCallback>();
    private final ExecutorService writer = Executors.newSingleThreadExecutor();
    private volatile Socket socket;
    private volatile DataOutputStream out;

    public void setConfig(ConnectionConfig config) {
        this.config = config;
    }

    public String getHost() {
        return config != null ? config.getHost() : null;
    }

    public int getPort() {
        return config != null ? config.getPort() : 0;
    }

    public void setErrorListener(PushErrorListener listener) {
        errorListener = listener;
    }

    public synchronized void addCallback(IResponseHandler handler) {
        if (handler != null && !handlers.contains(handler)) {
            handlers.add(handler);
        }
    }

    public synchronized void addCallback(PushCallback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    @Override
    public boolean isConnected() {
        Socket s = socket;
        return s != null && s.isConnected() && !s.isClosed();
    }

    /** Connects, and starts reading; a failed connect throws. */
    public synchronized void open() throws IOException {
        if (isConnected()) {
            return;
        }
        if (config == null) {
            throw new IOException("no push server");
        }
        Socket s = new Socket();
        try {
            s.connect(new InetSocketAddress(config.getHost(), config.getPort()), 15000);
        } catch (IOException e) {
            s.close();
            throw e;
        }
        socket = s;
        out = new DataOutputStream(s.getOutputStream());
        startReader(s);
    }

    private void startReader(final Socket s) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    DataInputStream in = new DataInputStream(s.getInputStream());
                    while (!s.isClosed()) {
                        int word = in.readUnsignedShort();
                        byte[] data = null;
                        if (word < 0xff00) {
                            if (word < 2) {
                                throw new IOException("bad length " + word);
                            }
                            data = new byte[word - 2];
                            in.readFully(data);
                        }
                        ArrayList<IResponseHandler> list;
                        synchronized (PushConnection.this) {
                            list = new ArrayList<IResponseHandler>(handlers);
                        }
                        for (IResponseHandler h : list) {
                            if (data == null) {
                                h.handleRespCode(word);
                            } else {
                                h.onResponse(new ConnectionResponse(data));
                            }
                        }
                    }
                } catch (Exception e) {
                    if (!s.isClosed()) {
                        fail(e);
                    }
                }
            }
        }, "push-reader");
        t.setDaemon(true);
        t.start();
    }

    private void fail(Exception e) {
        close();
        if (errorListener != null) {
            errorListener.onError(e);
        }
    }

    public void send(final PushPacket packet) {
        writer.execute(new Runnable() {
            @Override
            public void run() {
                ArrayList<PushCallback> list;
                synchronized (PushConnection.this) {
                    list = new ArrayList<PushCallback>(callbacks);
                }
                try {
                    DataOutputStream o = out;
                    if (o == null || !isConnected()) {
                        throw new IOException("not connected");
                    }
                    o.write(packet.getData());
                    o.flush();
                    for (PushCallback c : list) {
                        c.onSuccess(packet);
                    }
                } catch (Exception e) {
                    for (PushCallback c : list) {
                        c.onFailure(packet, e);
                    }
                }
            }
        });
    }

    @Override
    public void close() {
        Socket s = socket;
        socket = null;
        out = null;
        if (s != null) {
            try {
                s.close();
            } catch (IOException e) {
            }
        }
    }
}
