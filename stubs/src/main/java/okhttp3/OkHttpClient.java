package okhttp3;

import java.net.Proxy;

/** Stand-in for the network library's fork: the client settings a request is routed with. */
public class OkHttpClient {
    private Dns dns;
    private Proxy proxy;

    public Dns dns() {
        return dns;
    }

    public void setDns(Dns dns) {
        this.dns = dns;
    }

    public Proxy proxy() {
        return proxy;
    }

    public void setProxy(Proxy proxy) {
        this.proxy = proxy;
    }
}
