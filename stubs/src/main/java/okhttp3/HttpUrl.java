package okhttp3;

import java.net.URI;

/** Stand-in for the network library's fork: an http(s) URL. */
public final class HttpUrl {
    private final URI uri;

    private HttpUrl(URI uri) {
        this.uri = uri;
    }

    /** Null when the text isn't an http or https URL. */
    public static HttpUrl parse(String url) {
        try {
            URI u = new URI(url);
            String scheme = u.getScheme();
            return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme) ? new HttpUrl(u) : null;
        } catch (Exception e) {
            return null;
        }
    }

    public String scheme() {
        return uri.getScheme().toLowerCase();
    }

    public String host() {
        return uri.getHost();
    }

    public int port() {
        return uri.getPort() != -1 ? uri.getPort() : "https".equals(scheme()) ? 443 : 80;
    }

    @Override
    public String toString() {
        return uri.toString();
    }
}
