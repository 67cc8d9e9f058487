package com.tencent.mtt.browser.push.stub;

import MTT.Command;
import MTT.FeedBackData;
import MTT.MsgFeedBackInfo;
import MTT.PushAckReq;
import MTT.PushData;
import MTT.PushReq;
import MTT.PushRsp;
import MTT.SocketReportReq;
import MTT.UserInfoReportReq;

import com.taf.JceInputStream;
import com.taf.JceStruct;
import com.taf.JceUtil;
import com.tencent.common.utils.TEACoding;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Stand-in for the push server, on this machine. It speaks the push connection's words: a packet
 * is a Jce Command after its own 2-byte length (the length counts itself); a lone 2-byte word from
 * 0xFF00 up is the browser's state from the client, or a response code from the server. Command
 * bodies from the client are TEA-coded with the key client and server share.
 * <ul>
 * <li>3, a PushReq: answered with command 2, a PushRsp holding the queued messages ({@link #push})
 * and the stand-in's heartbeat interval and keep-alive; the client's route cookie is handed back.
 * A message the client must acknowledge (feedbackFlag 1) stays queued until it does, the others
 * go once. Feedbacks in the request acknowledge as command 9 does. A message queued while a
 * client that asked is connected goes to it at once, in the same answer.</li>
 * <li>9, a PushAckReq: the acknowledged messages leave the queue; answered with the ack code 0xFF00.</li>
 * <li>5, a UserInfoReportReq, and 11, a SocketReportReq: kept; answered with the ack code.</li>
 * <li>the browser state word: kept; answered with the ack code that carries the heartbeat
 * interval (0xFF05 + interval / 10).</li>
 * </ul>
 * Every command received is kept. start() points the setting "push.server" at it.
 */
public class PushStubServer {
    /** The key the client codes its command bodies with (the push service's teaKey). */
    static final byte[] KEY = new byte[16];
    static final int ACK = 0xff00;

    final ArrayList<PushData> pending = new ArrayList<PushData>();
    final ArrayList<Command> received = new ArrayList<Command>();
    final ArrayList<JceStruct> reports = new ArrayList<JceStruct>();
    /** The connection of the client that asked last, and its request. */
    DataOutputStream client;
    Command lastPush;
    PushReq lastReq;
    int browserState = -1;
    int heartbeatInterval = 270;
    boolean keepAlive = true;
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
        if (client != null) {
            try {
                client.write(answerPush(lastPush, lastReq));
                client.flush();
            } catch (IOException e) {
                client = null;
            }
        }
    }

    /** The heartbeat interval (seconds) and keep-alive the server hands the client. */
    public synchronized void setTiming(int intervalSeconds, boolean keepAlive) {
        this.heartbeatInterval = intervalSeconds;
        this.keepAlive = keepAlive;
    }

    public synchronized List<Command> received() {
        return new ArrayList<Command>(received);
    }

    /** The last browser state the client sent (-1 before any). */
    public synchronized int getBrowserState() {
        return browserState;
    }

    void serve(final Socket s) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                DataOutputStream out = null;
                try {
                    DataInputStream in = new DataInputStream(s.getInputStream());
                    out = new DataOutputStream(s.getOutputStream());
                    while (running) {
                        int word = in.readUnsignedShort();
                        byte[] data = null;
                        if (word < 0xff00) {
                            if (word < 2) {
                                throw new IOException("bad length " + word);
                            }
                            data = new byte[word - 2];
                            in.readFully(data);
                        }
                        synchronized (PushStubServer.this) {
                            byte[] answer = data == null ? onState(word & 0xff) : onPacket(data, out);
                            if (answer != null) {
                                out.write(answer);
                                out.flush();
                            }
                        }
                    }
                } catch (IOException e) {
                } finally {
                    synchronized (PushStubServer.this) {
                        if (client == out) {
                            client = null;
                        }
                    }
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

    synchronized byte[] onState(int state) {
        browserState = state;
        return code(ACK + 5 + heartbeatInterval / 10);
    }

    /** One packet's answer, or null when it can't be read (the connection goes on). */
    synchronized byte[] onPacket(byte[] data, DataOutputStream out) {
        Command cmd = new Command();
        try {
            cmd.readFrom(stream(data));
        } catch (RuntimeException e) {
            return null;
        }
        received.add(cmd);
        byte[] body = cmd.body == null ? null : new TEACoding(KEY).decode(cmd.body);
        if (body == null) {
            return null;
        }
        try {
            switch (cmd.cmdId) {
                case 3: {
                    PushReq req = new PushReq();
                    req.readFrom(stream(body));
                    client = out;
                    lastPush = cmd;
                    lastReq = req;
                    return answerPush(cmd, req);
                }
                case 9: {
                    PushAckReq req = new PushAckReq();
                    req.readFrom(stream(body));
                    if (req.feedbacks != null) {
                        for (MsgFeedBackInfo info : req.feedbacks) {
                            acknowledge(info);
                        }
                    }
                    return code(ACK);
                }
                case 5: {
                    UserInfoReportReq req = new UserInfoReportReq();
                    req.readFrom(stream(body));
                    reports.add(req);
                    return code(ACK);
                }
                case 11: {
                    SocketReportReq req = new SocketReportReq();
                    req.readFrom(stream(body));
                    reports.add(req);
                    return code(ACK);
                }
                default:
                    return null;
            }
        } catch (RuntimeException e) {
            return null;
        }
    }

    byte[] answerPush(Command cmd, PushReq req) {
        browserState = req.browserState;
        if (req.feedbacks != null) {
            for (FeedBackData fb : req.feedbacks) {
                if (fb.type == 1 && fb.data != null) {
                    MsgFeedBackInfo info = new MsgFeedBackInfo();
                    info.readFrom(stream(fb.data));
                    acknowledge(info);
                }
            }
        }
        PushRsp rsp = new PushRsp();
        rsp.rtnCode = 0;
        rsp.nextInterval = heartbeatInterval;
        rsp.keepAlive = (byte) (keepAlive ? 1 : 0);
        rsp.routeInfo = req.cookie;
        rsp.pushDatas = new ArrayList<PushData>(pending);
        for (Iterator<PushData> it = pending.iterator(); it.hasNext(); ) {
            if (it.next().feedbackFlag != 1) {
                it.remove();
            }
        }
        Command reply = new Command();
        reply.cmdId = 2;
        reply.seq = cmd.seq;
        reply.body = JceUtil.jce2Bytes(rsp);
        byte[] packet = JceUtil.jce2Bytes(reply);
        byte[] framed = new byte[packet.length + 2];
        framed[0] = (byte) (framed.length >> 8);
        framed[1] = (byte) framed.length;
        System.arraycopy(packet, 0, framed, 2, packet.length);
        return framed;
    }

    void acknowledge(MsgFeedBackInfo info) {
        for (Iterator<PushData> it = pending.iterator(); it.hasNext(); ) {
            PushData d = it.next();
            if (d.appId == info.appId && d.msgId == info.msgId) {
                it.remove();
            }
        }
    }

    static JceInputStream stream(byte[] data) {
        JceInputStream jis = new JceInputStream(data);
        jis.setServerEncoding("utf8");
        return jis;
    }

    static byte[] code(int code) {
        return new byte[]{(byte) (code >> 8), (byte) code};
    }
}
