package com.tencent.mtt.base.connection;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/** The push connection frames packets by length and hands each answer to its handlers. */
public class PushConnectionTest {
    @Test
    public void packetGoesOutAndAnswerComesBack() throws Exception {
        final ServerSocket server = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress());
        Thread echo = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Socket s = server.accept();
                    DataInputStream in = new DataInputStream(s.getInputStream());
                    byte[] b = new byte[in.readInt()];
                    in.readFully(b);
                    DataOutputStream out = new DataOutputStream(s.getOutputStream());
                    out.writeInt(b.length + 1);
                    out.write(b);
                    out.write(9);
                    out.flush();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        echo.start();
        final AtomicReference<byte[]> answer = new AtomicReference<byte[]>();
        final CountDownLatch got = new CountDownLatch(1);
        PushConnection c = new PushConnection();
        c.setConfig(new ConnectionConfig("127.0.0.1", server.getLocalPort()));
        c.addCallback(new IResponseHandler() {
            @Override
            public boolean handleRespCode(int resp) {
                return false;
            }

            @Override
            public void onResponse(ConnectionResponse res) {
                answer.set(res.getData());
                got.countDown();
            }
        });
        c.open();
        c.send(new PushPacket(new byte[]{1, 2}));
        assertTrue(got.await(5, TimeUnit.SECONDS));
        assertArrayEquals(new byte[]{1, 2, 9}, answer.get());
        c.close();
        server.close();
    }

    @Test
    public void refusedConnectionReachesErrorListener() throws Exception {
        ServerSocket free = new ServerSocket(0);
        int port = free.getLocalPort();
        free.close();
        final AtomicReference<Exception> error = new AtomicReference<Exception>();
        final CountDownLatch failed = new CountDownLatch(1);
        PushConnection c = new PushConnection();
        c.setConfig(new ConnectionConfig("127.0.0.1", port));
        c.setErrorListener(new PushErrorListener() {
            @Override
            public void onError(Exception e) {
                error.set(e);
                failed.countDown();
            }
        });
        c.open();
        assertTrue(failed.await(5, TimeUnit.SECONDS));
        assertNotNull(error.get());
    }
}
