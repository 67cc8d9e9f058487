package okhttp3.internal.huc;

import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/** Stand-in for the network library's fork: its HTTPS connection type (default socket factory, host verifier). */
public abstract class OkHttpsURLConnection extends HttpsURLConnection {
    protected OkHttpsURLConnection(URL url) {
        super(url);
    }
}
