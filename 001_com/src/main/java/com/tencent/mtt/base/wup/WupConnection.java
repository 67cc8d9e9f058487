package com.tencent.mtt.base.wup;

import com.taf.UniPacket;
import com.tencent.common.serverconfig.WupServerConfigsWrapper;
import com.tencent.mtt.base.connection.Connection;
import com.tencent.mtt.base.connection.ConnectionCloseListener;
import com.tencent.mtt.base.connection.ConnectionListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A kept-open channel to the WUP server carrying UniPackets one after the other. Each packet is
 * posted to the configured WUP server and its answer packet handed to the request callback:
 * onResponse on an answer, onError then the close listener when the network fails, onRequestStart
 * when a packet can't go out (not connected), onRequestEnd when a post ends without an answer.
 */
public class WupConnection extends Connection {
    private final ExecutorService sender = Executors.newSingleThreadExecutor();
    private WupRequestCallback requestCallback;
    private ConnectionCloseListener closeListener;
    private ConnectionListener connectionListener;
    private String protocolPrefs = "";
    private byte type = 0;
    private volatile boolean connected = false;

    public void setType(byte type) {
        this.type = type;
    }

    public byte getType() {
        return type;
    }

    public void setRequestCallback(WupRequestCallback callback) {
        requestCallback = callback;
    }

    public void setCloseListener(ConnectionCloseListener listener) {
        closeListener = listener;
    }

    public void setConnectionListener(ConnectionListener listener) {
        connectionListener = listener;
    }

    /** Package prefix used to rebuild answer structs named without one. */
    public void setProtocolPrefs(String prefs) {
        protocolPrefs = prefs == null ? "" : prefs;
    }

    public boolean isConnected() {
        return connected;
    }

    public void connect(long delayMillis) {
        connected = true;
        if (connectionListener != null) {
            connectionListener.onSuccess(this);
        }
    }

    public void close() {
        connected = false;
        sender.shutdown();
    }

    public void send(final UniPacket packet) {
        if (!connected) {
            if (requestCallback != null) {
                requestCallback.onRequestStart();
            }
            return;
        }
        sender.execute(new Runnable() {
            @Override
            public void run() {
                post(packet);
            }
        });
    }

    private void post(UniPacket packet) {
        WupRequestCallback callback = requestCallback;
        try {
            byte[] body = packet.encode();
            HttpURLConnection http = (HttpURLConnection) new URL(WupServerConfigsWrapper.getWupServerAddress()).openConnection();
            http.setRequestMethod("POST");
            http.setDoOutput(true);
            http.setFixedLengthStreamingMode(body.length);
            OutputStream out = http.getOutputStream();
            out.write(body);
            out.close();
            if (http.getResponseCode() != HttpURLConnection.HTTP_OK) {
                if (callback != null) {
                    callback.onRequestEnd();
                }
                return;
            }
            UniPacket answer = new UniPacket();
            answer.setProtocolClassNamePrefs(protocolPrefs);
            answer.decode(readAll(http.getInputStream()));
            if (callback != null) {
                callback.onResponse(answer);
            }
        } catch (IOException e) {
            connected = false;
            if (callback != null) {
                callback.onError(e, -1);
            }
            if (closeListener != null) {
                closeListener.onClosed(e);
            }
        } catch (RuntimeException e) {
            if (callback != null) {
                callback.onRequestEnd();
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
