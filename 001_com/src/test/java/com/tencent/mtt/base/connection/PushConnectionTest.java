package com.tencent.mtt.base.connection;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The push connection connects before open() returns, sends the client's self-framed packets as
 * they are, and hands each answer to its handlers: a packet to onResponse, a code to handleRespCode.
 */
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
                    byte[] b = new byte[in.readUnsignedShort() - 2];
                    in.readFully(b);
                    DataOutputStream out = new DataOutputStream(s.getOutputStream());
                    out.writeShort(0xff20);
                    out.writeShort(b.length + 3);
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
        final AtomicReference<Integer> code = new AtomicReference<Integer>();
        final CountDownLatch got = new CountDownLatch(1);
        PushConnection c = new PushConnection();
        c.setConfig(new ConnectionConfig("127.0.0.1", server.getLocalPort()));
        c.addCallback(new IResponseHandler() {
            @Override
            public boolean handleRespCode(int resp) {
                code.set(resp);
                return false;
            }

            @Override
            public void onResponse(ConnectionResponse res) {
                answer.set(res.getData());
                got.countDown();
            }
        });
        c.open();
        assertTrue(c.isConnected());
        c.send(new PushPacket(new byte[]{0, 4, 1, 2}));
        assertTrue(got.await(5, TimeUnit.SECONDS));
        assertEquals(Integer.valueOf(0xff20), code.get());
        assertArrayEquals(new byte[]{1, 2, 9}, answer.get());
        c.close();
        server.close();
    }

    @Test
    public void refusedConnectionThrowsFromOpen() throws Exception {
        ServerSocket free = new ServerSocket(0);
        int port = free.getLocalPort();
        free.close();
        PushConnection c = new PushConnection();
        c.setConfig(new ConnectionConfig("127.0.0.1", port));
        try {
            c.open();
            fail("connected to a closed port");
        } catch (IOException expected) {
        }
        assertFalse(c.isConnected());
    }
}
