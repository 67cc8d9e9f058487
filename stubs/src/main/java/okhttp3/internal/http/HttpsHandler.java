package okhttp3.internal.http;

/** Stand-in for the network library's fork: opens HTTPS connections (the platform's TLS settings). */
public class HttpsHandler extends HttpHandler {
}
