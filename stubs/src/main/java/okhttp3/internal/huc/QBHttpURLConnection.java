package okhttp3.internal.huc;

import java.net.HttpURLConnection;
import java.net.URL;

import okhttp3.Request;

/** Stand-in for the network library's fork: an HTTP connection that exposes the request it carries. */
public abstract class QBHttpURLConnection extends HttpURLConnection {
    protected QBHttpURLConnection(URL url) {
        super(url);
    }

    public abstract Request getRequest();
}
