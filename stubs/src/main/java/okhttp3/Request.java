package okhttp3;

/**
 * Stand-in for the network library's fork: an HTTP request with the fork's extras (the app's
 * request type and whether it goes, or went, through the free-flow proxy).
 */
public final class Request {
    private final HttpUrl url;
    private Headers headers;
    private final int type;
    private boolean queenRequest;
    private boolean queenFlow;

    Request(Builder builder) {
        url = builder.url;
        headers = builder.headers.build();
        type = builder.type;
    }

    public HttpUrl url() {
        return url;
    }

    public String header(String name) {
        return headers.get(name);
    }

    public Headers headers() {
        return headers;
    }

    public void setHeaders(Headers headers) {
        this.headers = headers;
    }

    public int getType() {
        return type;
    }

    public boolean isQueenRequest() {
        return queenRequest;
    }

    public void setIsQueenRequest(boolean queenRequest) {
        this.queenRequest = queenRequest;
    }

    public boolean isQueenFlow() {
        return queenFlow;
    }

    public void setIsQueenFlow(boolean queenFlow) {
        this.queenFlow = queenFlow;
    }

    public static class Builder {
        HttpUrl url;
        Headers.Builder headers = new Headers.Builder();
        int type;

        public Builder url(HttpUrl url) {
            this.url = url;
            return this;
        }

        public Builder url(String url) {
            return url(HttpUrl.parse(url));
        }

        public Builder header(String name, String value) {
            headers.set(name, value);
            return this;
        }

        public Builder type(int type) {
            this.type = type;
            return this;
        }

        public Request build() {
            if (url == null) {
                throw new IllegalStateException("url == null");
            }
            return new Request(this);
        }
    }
}
