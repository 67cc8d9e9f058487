/*
 * Runs a small HTTP server for LAN sharing and reports its traffic to a ConnectionListener.
 * startServer builds a listener thread whose constructor opens the ServerSocket and sets up an
 * HttpService that sends every request path to that listener. The thread then accepts sockets and
 * starts one daemon ConnectionWorker per connection, and each worker serves requests on its
 * connection until it closes. The public stopped flag is read by the accept loop and by every
 * worker loop. stopServer sets it and closes the server socket so that a blocked accept() returns
 * with an exception.
 */
package com.tencent.mtt.browser.share.export.lan;

import com.tencent.common.http.Apn;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.base.stat.StatManager;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;

import org.apache.http.ConnectionClosedException;
import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.HttpServerConnection;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.ProtocolException;
import org.apache.http.ProtocolVersion;
import org.apache.http.impl.DefaultConnectionReuseStrategy;
import org.apache.http.impl.DefaultHttpResponseFactory;
import org.apache.http.impl.DefaultHttpServerConnection;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.BasicHttpProcessor;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandlerRegistry;
import org.apache.http.protocol.HttpService;
import org.apache.http.protocol.ResponseConnControl;
import org.apache.http.protocol.ResponseContent;
import org.apache.http.protocol.ResponseDate;
import org.apache.http.protocol.ResponseServer;

public class HttpServer {
    /**
     * Used as the prefix of both thread names and as the log tag.
     */
    private final String serverName = "HttpServer";
    private ListenerThread listenerThread;
    ConnectionListener handler;
    /**
     * Set back to false by startServer and to true by stopServer; each loop checks it only between
     * accepts or between requests.
     */
    public boolean stopped = false;

    public HttpServer(ConnectionListener handler) {
        this.handler = handler;
    }

    /**
     * The socket is opened inside the ListenerThread constructor, so a bind failure such as a port
     * in use shows up here: it is reported to stats and false is returned. True means only that
     * the socket is bound and the thread has started.
     */
    public boolean startServer(int port) {
        stopped = false;
        try {
            listenerThread = new ListenerThread(port);
            listenerThread.setName(serverName + " RequestListenerThread");
            // A non-daemon thread keeps the process alive for as long as the accept loop runs.
            listenerThread.setDaemon(false);
            listenerThread.start();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
             StatManager.getInstance().statUserBehavior("AHNG950_" + e.toString());
        }
        return false;
    }

    /**
     * Closing the socket makes the blocked accept() throw a SocketException, and the loop then
     * breaks because stopped is already true. Workers finish their current request before they see
     * the flag.
     */
    public void stopServer(){
        stopped = true;
        if (listenerThread != null)
            listenerThread.closeSocket();
    }

    public class ListenerThread extends Thread {
        private final HttpParams params;
        private ServerSocket serverSocket;
        private final HttpService service;
        private final int port;

        /**
         * Catches AssertionError as well as exceptions, so closing never throws to the caller,
         * even on a socket that is already closed.
         */
        public void closeSocket(){
            try {
                if (serverSocket != null && ! serverSocket.isClosed()) {
                    serverSocket.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } catch (AssertionError e){
                e.printStackTrace();
            }
        }

        public ListenerThread(int port) throws IOException {
            // The "lan.server.address" setting binds one local address (tests and runs use
            // 127.0.0.1); without it every interface is bound.
            String address = System.getProperty("lan.server.address");
            // 50 is the backlog of pending connections for the bound-address case.
            this.serverSocket = address == null ? new ServerSocket(port) : new ServerSocket(port, 50, java.net.InetAddress.getByName(address));
            this.port = port;
            BasicHttpProcessor httpproc1 = new BasicHttpProcessor();
            httpproc1.addResponseInterceptor(new ResponseDate());
            httpproc1.addResponseInterceptor(new ResponseServer());
            // Sets the entity headers itself. A chunked entity on HTTP/1.1 or later gets
            // Transfer-Encoding: chunked; otherwise a known length (0 or more) gives
            // Content-Length. Content-Type and Content-Encoding are copied only when the handler
            // has not set them.
            httpproc1.addResponseInterceptor(new ResponseContent() {
                public void process(final HttpResponse response,
                        final HttpContext context) throws HttpException, IOException {
                    // Sets the entity headers on the response
                    if (response == null) {
                        throw new IllegalArgumentException("HTTP request may not be null");
                    }
                    if (response.containsHeader(HTTP.TRANSFER_ENCODING)) {
                        throw new ProtocolException("Transfer-encoding header already present");
                    }
                    ProtocolVersion ver = response.getStatusLine().getProtocolVersion();
                    HttpEntity entity = response.getEntity();
                    if (entity != null) {
                        long len = entity.getContentLength();
                        // For example, a chunked entity on an HTTP/1.0 response falls through to
                        // the length branch; if its length is unknown (-1), it gets neither
                        // header.
                        if (entity.isChunked() && !ver.lessEquals(HttpVersion.HTTP_1_0)) {
                            response.addHeader(HTTP.TRANSFER_ENCODING, HTTP.CHUNK_CODING);
                        } else if (len >= 0) {
                            response.addHeader(HTTP.CONTENT_LEN, Long.toString(entity.getContentLength()));
                        }
                        if (entity.getContentType() != null && !response.containsHeader(HTTP.CONTENT_TYPE)) {
                            response.addHeader(entity.getContentType());
                        }
                        if (entity.getContentEncoding() != null
                                && !response.containsHeader(HTTP.CONTENT_ENCODING)) {
                            response.addHeader(entity.getContentEncoding());
                        }
                    } else {
                        // With no entity, Content-Length 0 is added, except for status 204, 304
                        // and 205 or when the handler already set a length.
                        int status = response.getStatusLine().getStatusCode();
                        if (status != HttpStatus.SC_NO_CONTENT && status != HttpStatus.SC_NOT_MODIFIED &&
                                status != HttpStatus.SC_RESET_CONTENT && !response.containsHeader(HTTP.CONTENT_LEN)) {
                            response.addHeader(HTTP.CONTENT_LEN, "0");
                        }
                    }
                }
            });
            httpproc1.addResponseInterceptor(new ResponseConnControl());
            this.params = new BasicHttpParams();
            // TCP_NODELAY and the 8192-byte buffer take effect when each connection is bound with
            // these params; ORIGIN_SERVER is the value the ResponseServer interceptor puts in the
            // Server header.
            this.params.setIntParameter(CoreConnectionPNames.SOCKET_BUFFER_SIZE, 8192)
                    .setBooleanParameter(CoreConnectionPNames.STALE_CONNECTION_CHECK, false)
                    .setBooleanParameter(CoreConnectionPNames.TCP_NODELAY, true)
                    .setParameter(CoreProtocolPNames.ORIGIN_SERVER, "HttpComponents/1.1");
            HttpRequestHandlerRegistry reqistry = new HttpRequestHandlerRegistry();
            // With a null handler nothing is registered, and the connect, handled and error
            // callbacks are skipped as well.
            if (handler != null) {
                // The "*" pattern matches every request URI, so the single listener answers all
                // paths.
                reqistry.register("*", handler);
            }
            // The reuse strategy decides whether a connection stays open after a response, which
            // lets one worker serve several requests in turn.
            this.service = new  HttpService(httpproc1, new DefaultConnectionReuseStrategy(), new DefaultHttpResponseFactory());
            this.service.setParams(this.params);
            this.service.setHandlerResolver(reqistry);
        }

        public void run() {
            while (!Thread.interrupted() && !stopped) {
                try {
                    // Set up incoming HTTP connection
                    Socket socket = this.serverSocket.accept();
                    DefaultHttpServerConnection conn = new DefaultHttpServerConnection();
                    // Called on the accept thread before the worker starts, once per TCP
                    // connection rather than once per request.
                    if(handler != null && socket.getInetAddress() != null){
                        handler.onClientConnected(socket.getInetAddress().getHostAddress());
                    }
                    System.out.println("Incoming connection from " + socket.getInetAddress());

                    conn.bind(socket, this.params);
                    // Start worker thread
                    Thread t = new ConnectionWorker(this.service, conn);
                    t.setName(serverName +" WorkerThread");
                    // Worker threads are daemons, so open connections alone do not keep the
                    // process alive.
                    t.setDaemon(true);
                    t.start();
                } catch (SocketException e){
                    // On Wi-Fi, a closed socket is rebound on the same port and accepting goes on,
                    // unless the server was stopped.
                    // A failed rebind, or any other socket error, stops the server.
                    if (!stopped && Apn.isWifiMode() && serverSocket.isClosed()) { // 在 WIFI 下重新创建已关闭的 socket
                        try {
                            // The new socket listens on all interfaces at the same port, and the
                            // loop goes back to accept().
                            this.serverSocket = new ServerSocket(port);
                        } catch (IOException e1) {
                              StatManager.getInstance().statUserBehavior("AHNG950_" + e1.toString());
                            stopServer();
                            break;
                        }
                    } else {
                        stopServer();
                        StatManager.getInstance().statUserBehavior("AHNG950_" + e.toString());
                        break;
                    }
                }
                catch (Throwable e) {
                    LogUtils.d(serverName, "I/O error initialising connection thread: "
                            + e.getMessage());
                    StatManager.getInstance().statUserBehavior("AHNG950_" + e.toString());
                    break;
                }
            }
        }
    }


    /**
     * Serves the requests of one accepted connection on its own thread.
     */
    public class ConnectionWorker extends Thread {

        private final HttpService service;
        private final HttpServerConnection conn;

        public ConnectionWorker(
                final HttpService service, final HttpServerConnection conn) {
            super();
            this.service = service;
            this.conn = conn;
        }

        public void run() {
            System.out.println("New connection thread");
            // One context per connection: the same object goes to every handleRequest call and to
            // the listener callbacks.
            HttpContext context = new BasicHttpContext(null);
            try {
                // Each pass reads one request and writes its response; the loop ends when the
                // connection is closed, the thread is interrupted, or the server is stopped.
                while (!Thread.interrupted() && this.conn.isOpen() && !stopped) {
                    this.service.handleRequest(this.conn, context);
                    if(handler != null){
                        handler.onRequestHandled(context);
                    }
                }
            } catch (ConnectionClosedException ex) {
                if(handler != null){
                    handler.onConnectionError(context);
                }
                LogUtils.d(serverName, "Client closed connection");
                ex.printStackTrace();
            } catch (SocketException e){
                if(handler != null){
                    handler.onConnectionError(context);
                }
                LogUtils.d(serverName, "SocketException");
                e.printStackTrace();
            } catch (IOException ex) {
                LogUtils.d(serverName, "I/O error: " + ex.toString());
                ex.printStackTrace();
            } catch (HttpException ex) {
                LogUtils.d(serverName, "Unrecoverable HTTP protocol violation: " + ex.getMessage());
                ex.printStackTrace();
            } catch (UnsupportedOperationException ex) {
                LogUtils.d(serverName, "UnsupportedOperationException: " + ex.getMessage());
                ex.printStackTrace();
            } finally {
                try {
                    // Runs on every exit path, so the connection socket is always shut down when
                    // the worker ends.
                    this.conn.shutdown();
                } catch (IOException ignore) {}
            }
        }

    }
}
