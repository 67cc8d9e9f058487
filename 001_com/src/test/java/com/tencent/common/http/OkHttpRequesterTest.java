package com.tencent.common.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.tencent.mtt.ContextHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class OkHttpRequesterTest {
    private HttpServer server;
    private MttRequestBase completed;
    private int observedFlow;

    @Before
    public void setUp() throws Exception {
        ContextHolder.initAppContext(RuntimeEnvironment.getApplication());
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws java.io.IOException {
                byte[] body = ("got " + ex.getRequestMethod() + " " + new String(read(ex.getRequestBody()), "UTF-8")).getBytes("UTF-8");
                ex.getResponseHeaders().add("Content-Type", "text/plain; charset=utf-8");
                ex.getResponseHeaders().add("Retry-After", "120");
                ex.sendResponseHeaders(201, body.length);
                OutputStream os = ex.getResponseBody();
                os.write(body);
                os.close();
            }
        });
        server.start();
        RequesterFactory.setFlowObsever(new RequesterFactory.IFlowObsever() {
            @Override
            public void onRequestFlow(MttRequestBase request, int bytes, int connType) {
                observedFlow += bytes;
            }
        });
        RequesterFactory.setRequestObsever(new RequesterFactory.IRequestObsever() {
            @Override
            public void onRequestComplete(MttRequestBase request) {
                completed = request;
            }
        });
    }

    @After
    public void tearDown() {
        server.stop(0);
        RequesterFactory.setRequestObsever(null);
        RequesterFactory.setFlowObsever(null);
    }

    static byte[] read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int n;
        while ((n = in.read(buf, 0, buf.length)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    @Test
    public void postGoesOutAndTheAnswerIsReadWithItsHeadersAndFlow() throws Exception {
        NetworkConfig.init();
        Requester requester = RequesterFactory.getRequester();
        MttRequestBase request = RequesterFactory.getMttRequestBase();
        request.setUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/x");
        request.setMethod(MttRequestBase.REQUEST_METHOD_POST);
        request.setPostData("hello".getBytes("UTF-8"));

        MttResponse response = requester.execute(request);
        String body = new String(read(response.getInputStream()), "UTF-8");
        requester.close();

        assertEquals(201, response.getStatusCode());
        assertEquals("got POST hello", body);
        assertEquals("text/plain; charset=utf-8", response.getContentType().toString());
        assertEquals(120L, response.getRetryAfter());
        assertEquals(4, request.mNetworkStatus);
        assertTrue(completed == request && request.getFlow() == body.length() + 5);
        assertEquals(body.length(), observedFlow);
    }
}
