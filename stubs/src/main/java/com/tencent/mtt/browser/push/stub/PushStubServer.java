package com.tencent.mtt.browser.push.stub;

import MTT.Command;
import MTT.PushData;
import MTT.PushRsp;

import com.taf.JceInputStream;
import com.taf.JceUtil;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the push server, on this machine. It speaks the push connection's framing (a
 * 4-byte length, then a Jce Command, which the service sends after its own 2-byte length) and answers every push request (command 3) with a PushRsp
 * (command 2) holding the messages queued with {@link #push}. Every command received is kept.
 * start() points the setting "push.server" at it.
 */
public class PushStubServer {
    final ArrayList<PushData> pending = new ArrayList<PushData>();
    final ArrayList<Command> received = new ArrayList<Command>();
    ServerSocket serverSocket;
    volatile boolean running;

    public PushStubServer start(int port) throws IOException {
        serverSocket = new ServerSocket(port, 10, InetAddress.getByName("127.0.0.1"));
        running = true;
        System.setProperty("push.server", "127.0.0.1:" + serverSocket.getLocalPort());
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                while (running) {
                    try {
                        serve(serverSocket.accept());
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        }, "push-stub-accept");
        t.setDaemon(true);
        t.start();
        return this;
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public void stop() {
        running = false;
        try {
            serverSocket.close();
        } catch (IOException e) {
        }
    }

    /** Queues a message for the next push request. */
    public synchronized void push(PushData data) {
        pending.add(data);
    }

    public synchronized List<Command> received() {
        return new ArrayList<Command>(received);
    }

    void serve(final Socket s) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    DataInputStream in = new DataInputStream(s.getInputStream());
                    DataOutputStream out = new DataOutputStream(s.getOutputStream());
                    while (running) {
                        int len = in.readInt();
                        byte[] data = new byte[len];
                        in.readFully(data);
                        // The service puts the command's own 2-byte length in front of it.
                        int skip = len >= 2 && ((data[0] & 0xff) << 8 | (data[1] & 0xff)) == len ? 2 : 0;
                        Command cmd = new Command();
                        JceInputStream jis = new JceInputStream(java.util.Arrays.copyOfRange(data, skip, len));
                        jis.setServerEncoding("utf8");
                        cmd.readFrom(jis);
                        byte[] answer = answer(cmd);
                        if (answer != null) {
                            synchronized (out) {
                                out.writeInt(answer.length);
                                out.write(answer);
                                out.flush();
                            }
                        }
                    }
                } catch (IOException e) {
                    try {
                        s.close();
                    } catch (IOException e2) {
                    }
                }
            }
        }, "push-stub-conn");
        t.setDaemon(true);
        t.start();
    }

    synchronized byte[] answer(Command cmd) {
        received.add(cmd);
        if (cmd.cmdId != 3) {
            return null;
        }
        PushRsp rsp = new PushRsp();
        rsp.rtnCode = 0;
        rsp.nextInterval = 270;
        rsp.keepAlive = 1;
        rsp.pushDatas = new ArrayList<PushData>(pending);
        pending.clear();
        Command reply = new Command();
        reply.cmdId = 2;
        reply.seq = cmd.seq;
        reply.body = JceUtil.jce2Bytes(rsp);
        return JceUtil.jce2Bytes(reply);
    }
}
