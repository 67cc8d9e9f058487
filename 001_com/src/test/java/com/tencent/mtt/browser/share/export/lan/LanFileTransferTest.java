package com.tencent.mtt.browser.share.export.lan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;

import com.tencent.mtt.ContextHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;

/** The LAN transfer server answers peers on this machine, encrypted, and refuses requests without a peer id. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LanFileTransferTest {
    private LanFileTransfer transfer;
    private int port;

    @Before
    public void setUp() throws Exception {
        ContextHolder.initAppContext(RuntimeEnvironment.getApplication());
        System.setProperty("lan.server.address", "127.0.0.1");
        ServerSocket probe = new ServerSocket(0);
        port = probe.getLocalPort();
        probe.close();
        transfer = new LanFileTransfer(new Handler(Looper.getMainLooper()));
        transfer.start(port, "pairing-key");
    }

    @After
    public void tearDown() {
        transfer.stop();
    }

    @Test
    public void unknownPeerIsToldItIsNotBoundAndRequestsWithoutPeerAreRefused() throws Exception {
        HttpURLConnection unbind = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/unbind?uuid=peer1").openConnection();
        assertEquals(200, unbind.getResponseCode());
        String answer = CryptoUtils.decrypt(read(unbind.getInputStream()), "pairing-key");
        assertTrue(answer, answer.contains("nobind"));

        HttpURLConnection anonymous = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/sdcard/secret.txt").openConnection();
        assertEquals(401, anonymous.getResponseCode());
    }

    @Test
    public void boundPeerGetsTheOfferedFileButNoOther() throws Exception {
        ShareItem peer = new ShareItem();
        peer.uuid = "peer1";
        transfer.registerItem(peer);
        File offered = write("photo.jpg");
        File other = write("notes.txt");
        transfer.currentTask = new TransferInfo.TransferMessage(offered);

        assertEquals(200, get(offered).getResponseCode());
        assertEquals(404, get(other).getResponseCode());
    }

    private static File write(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(name.getBytes("UTF-8"));
        out.close();
        return file;
    }

    private HttpURLConnection get(File file) throws Exception {
        String path = CryptoUtils.encrypt(file.getAbsolutePath().substring(1) + "?uuid=peer1", "pairing-key");
        return (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/" + path).openConnection();
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }
}
