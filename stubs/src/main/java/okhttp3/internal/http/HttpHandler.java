package okhttp3.internal.http;

import com.tencent.common.http.MttRequestBase;

import java.io.IOException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;

/** Stand-in for the network library's fork: opens the HTTP connection of a request (platform HTTP stack). */
public class HttpHandler {
    public URLConnection openConnection(MttRequestBase request) throws IOException {
        return new URL(request.getExecuteUrl()).openConnection();
    }

    public URLConnection openConnection(MttRequestBase request, Proxy proxy) throws IOException {
        return new URL(request.getExecuteUrl()).openConnection(proxy);
    }
}
