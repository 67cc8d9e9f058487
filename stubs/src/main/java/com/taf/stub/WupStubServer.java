package com.taf.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.taf.UniPacket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Stand-in for the app's WUP backend (servants, stat server), run on this machine. Each POST body
 * is a UniPacket; the handler registered for its servant/function builds the answer packet from
 * the request (return code under "", 0 unless the handler sets another). A packet of servant
 * "multi" carries a batch ("reqs" -> list of packets) answered as "rsps" in the same order. No
 * handler: HTTP 404 (in a batch, an empty answer), so the caller sees a failure. Every decoded
 * request is kept and can be read back with {@link #received}. A GET fetches what a handler
 * made (an uploaded file) at the path it answered ({@link #publish}), or a web page the server
 * holds ({@link #registerPage}), e.g. a video's comment page.
 */
public class WupStubServer {
    public static final int DEFAULT_PORT = 18080;
    /** System property the app's WUP client reads for the server address. */
    public static final String ADDRESS_PROPERTY = "wup.server";
    /** Tags whose com.taf.stub.handlers.<Tag>Handlers class is registered at start when present. */
    static final String[] PARTS = {"Net", "Core", "Plat", "Web", "Acct", "Dl", "Js", "Set", "Shell", "Ui", "Vid", "Vint"};

    /** Builds the answer to one call: read the request's values, put the answer's. */
    public interface WupHandler {
        void handle(UniPacket request, UniPacket response) throws Exception;
    }

    /** Builds a web page the server holds: its HTML for the query parameters, or null for none. */
    public interface PageHandler {
        String page(java.util.Map<String, String> query) throws Exception;
    }

    /** One per part: com.taf.stub.handlers.<Tag>Handlers registers that part's servant/functions. */
    public interface Registrar {
        void register(WupStubServer server);
    }

    private final HashMap<String, WupHandler> handlers = new HashMap<String, WupHandler>();
    private final HashMap<String, PageHandler> pages = new HashMap<String, PageHandler>();
    private final HashMap<Class<?>, Registrar> parts = new HashMap<Class<?>, Registrar>();
    private final ArrayList<UniPacket> received = new ArrayList<UniPacket>();
    private final HashMap<String, byte[]> published = new HashMap<String, byte[]>();
    private HttpServer http;
    private ExecutorService executor;

    public WupStubServer() {
        for (String part : PARTS) {
            try {
                Class<?> cls = Class.forName("com.taf.stub.handlers." + part + "Handlers", true, WupStubServer.class.getClassLoader());
                Registrar registrar = (Registrar) cls.newInstance();
                registrar.register(this);
                parts.put(cls, registrar);
            } catch (ClassNotFoundException e) {
                // that part has no handlers
            } catch (Exception e) {
                throw new IllegalStateException("can not register " + part + "Handlers", e);
            }
        }
    }

    /** This server's handlers of a part, for a test to store on them what the server holds. */
    public <T extends Registrar> T part(Class<T> cls) {
        return cls.cast(parts.get(cls));
    }

    /** func "*" answers every function of the servant not registered on its own. */
    public synchronized void register(String servant, String func, WupHandler handler) {
        handlers.put(servant + "/" + func, handler);
    }

    /** A page at the path (e.g. "/comment"), fetched with GET. */
    public synchronized void registerPage(String path, PageHandler handler) {
        pages.put(path, handler);
    }

    synchronized WupHandler find(String servant, String func) {
        WupHandler h = handlers.get(servant + "/" + func);
        return h != null ? h : handlers.get(servant + "/*");
    }

    /** Serves data to GET requests of path (e.g. "/circle/file/file1"); the URL is getAddress() + path. */
    public synchronized void publish(String path, byte[] data) {
        published.put(path, data);
    }

    /** Requests received for servant/function (func null: all of the servant), oldest first. */
    public synchronized List<UniPacket> received(String servant, String func) {
        ArrayList<UniPacket> out = new ArrayList<UniPacket>();
        for (UniPacket p : received) {
            if (p.getServantName().equals(servant) && (func == null || p.getFuncName().equals(func))) {
                out.add(p);
            }
        }
        return out;
    }

    /** Starts on the port (0: any free one) and points the app's WUP client at it. */
    public WupStubServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        final ClassLoader loader = WupStubServer.class.getClassLoader();
        executor = Executors.newFixedThreadPool(4, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "wup-stub-server");
                t.setDaemon(true);
                t.setContextClassLoader(loader);
                return t;
            }
        });
        http.setExecutor(executor);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        http.start();
        System.setProperty(ADDRESS_PROPERTY, getAddress());
        return this;
    }

    public String getAddress() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
            executor.shutdownNow();
            if (getAddress().equals(System.getProperty(ADDRESS_PROPERTY))) {
                System.clearProperty(ADDRESS_PROPERTY);
            }
            http = null;
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        if ("GET".equals(exchange.getRequestMethod())) {
            servePage(exchange);
            return;
        }
        int status = 200;
        byte[] out;
        try {
            UniPacket request = new UniPacket();
            request.decode(readAll(exchange.getRequestBody()));
            out = answer(request);
            if (out == null) {
                status = 404;
                out = ("no handler for " + request.getServantName() + "/" + request.getFuncName()).getBytes("UTF-8");
            }
        } catch (Exception e) {
            status = 500;
            out = String.valueOf(e).getBytes("UTF-8");
        }
        exchange.sendResponseHeaders(status, out.length);
        OutputStream os = exchange.getResponseBody();
        os.write(out);
        os.close();
    }

    private void servePage(HttpExchange exchange) throws IOException {
        byte[] file;
        synchronized (this) {
            file = published.get(exchange.getRequestURI().getPath());
        }
        if (file != null) {
            exchange.sendResponseHeaders(200, file.length == 0 ? -1 : file.length);
            OutputStream os = exchange.getResponseBody();
            os.write(file);
            os.close();
            return;
        }
        int status = 200;
        String html;
        try {
            PageHandler handler;
            synchronized (this) {
                handler = pages.get(exchange.getRequestURI().getPath());
            }
            java.util.LinkedHashMap<String, String> query = new java.util.LinkedHashMap<String, String>();
            String raw = exchange.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    int eq = pair.indexOf('=');
                    query.put(java.net.URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                            eq < 0 ? "" : java.net.URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            html = handler != null ? handler.page(query) : null;
            if (html == null) {
                status = 404;
                html = "<html><body>no page " + exchange.getRequestURI().getPath() + "</body></html>";
            }
        } catch (Exception e) {
            status = 500;
            html = String.valueOf(e);
        }
        byte[] out = html.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length);
        OutputStream os = exchange.getResponseBody();
        os.write(out);
        os.close();
    }

    /** The encoded answer packet, or null when no handler takes the call. */
    byte[] answer(UniPacket request) throws Exception {
        synchronized (this) {
            received.add(request);
        }
        UniPacket response = new UniPacket();
        response.setServantName(request.getServantName());
        response.setFuncName(request.getFuncName());
        response.setRequestId(request.getRequestId());
        response.put("", 0);
        if ("multi".equals(request.getServantName())) {
            List<byte[]> packets = request.get("reqs");
            ArrayList<byte[]> answers = new ArrayList<byte[]>();
            for (byte[] one : packets) {
                UniPacket sub = new UniPacket();
                sub.decode(one);
                byte[] a = answer(sub);
                answers.add(a == null ? new byte[0] : a);
            }
            response.put("rsps", answers);
            return response.encode();
        }
        WupHandler handler = find(request.getServantName(), request.getFuncName());
        if (handler == null) {
            return null;
        }
        handler.handle(request, response);
        return response.encode();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** Runs the server on its own: java com.taf.stub.WupStubServer [port]. */
    public static void main(String[] args) throws Exception {
        WupStubServer server = new WupStubServer().start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("WUP stub server at " + server.getAddress());
        Thread.currentThread().join();
    }
}
