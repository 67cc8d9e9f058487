/*
 * Describes a network endpoint: host, port, mode, connect and read timeouts, and retry count. The
 * string constructor parses the host and port from one string, and the other constructor takes
 * them directly. Both constructors start the timeouts at 120000 and the retry count at 1, and
 * setters can change these values.
 */
package com.tencent.mtt.base.net;

import java.net.MalformedURLException;

public class HostAddress {
    private int connectTimeout;
    private String host;
    private int mode;
    private int port;
    private int readTimeout;
    private int retryCount;

    public HostAddress(String host) throws MalformedURLException {
        this.connectTimeout = 120000;
        this.readTimeout = 120000;
        this.retryCount = 1;
        this.mode = 2;
        try {
            // "host:port", or just "host" with port 80
            int pos = host.indexOf(58);
            if (pos != -1) {
                this.host = host.substring(0, pos);
                // The port is parsed from the text after the first colon, so "a.b:8080" gives host
                // "a.b" and port 8080. With "a:b:1" the parse of "b:1" fails.
                this.port = Integer.parseInt(host.substring(pos + 1));
                return;
            }
            this.host = host;
            this.port = 80;
        } catch (Exception e) {
            throw new MalformedURLException("Invalid address: " + host);
        }
    }

    public HostAddress(String host, int port, int mode) {
        this.connectTimeout = 120000;
        this.readTimeout = 120000;
        this.retryCount = 1;
        this.mode = 2;
        this.host = host;
        this.port = port;
        // This overwrites the default of 2 set above, so the argument always decides the mode.
        this.mode = mode;
    }

    public String getHost() {
        return this.host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return this.port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    /**
     * Mode has no setter, so it stays fixed after construction.
     */
    public int getMode() {
        return this.mode;
    }

    public int getConnectTimeout() {
        return this.connectTimeout;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public int getReadTimeout() {
        return this.readTimeout;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    public int getRetryCount() {
        return this.retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }
}
