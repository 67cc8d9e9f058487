package com.tencent.mtt.browser.download.bt;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.taf.UniPacket;
import com.taf.stub.WupStubServer;
import com.taf.stub.handlers.WebHandlers;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.browser.security.facade.ISecurityManager;
import com.tencent.mtt.businesscenter.intent.OpenLinkTest;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.mtt.settings.PublicSettingManager2;
import com.tencent.xiafan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.List;

import MTT.BrokerSecurityRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The download dialog of an APK link waits for the file's MD5 and security checks and comes as
 * soon as both are back, not by its timer; the file's security verdict is kept. (A class of its
 * own: the app starts once per class.)
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadChecksTest {

    @Test
    public void anApkDialogComesWhenItsChecksAreBack() throws Exception {
        // The timer that otherwise shows the dialog is set far beyond the wait below.
        PublicSettingManager2.getInstance().putLong("key_download_dlg_p3_timeout", 60000L);
        WupStubServer server = new WupStubServer().start(0);
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/file", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                ex.sendResponseHeaders(200, 1000);
                ex.getResponseBody().write(new byte[1000]);
                ex.close();
            }
        });
        http.start();
        try {
            String host = "http://127.0.0.1:" + http.getAddress().getPort();
            String file = host + "/file/app.apk";
            server.part(WebHandlers.class).markSecurity(file, 3);
            OpenLinkTest.openInBrowser(new Intent(Intent.ACTION_VIEW, Uri.parse(host + "/page?downloadurl="
                    + file + "&downloadfilename=app.apk&forcedownload=1")).addCategory(Intent.CATEGORY_BROWSABLE));
            Dialog dialog = DownloadChooserTest.awaitDialog();
            assertNotNull(dialog);
            List<UniPacket> asked = server.received("Security", "doSecurityReqest");
            assertEquals(1, asked.size());
            BrokerSecurityRequest request = asked.get(0).get("stReq");
            assertEquals(file, request.url);
            assertEquals("an APK is checked as a file", 2, request.checkType);
            com.tencent.mtt.browser.security.facade.SecurityCheckResult verdict =
                    QBContext.getInstance().getService(ISecurityManager.class).getSecurityLevel(file, 1);
            assertEquals(3, verdict.level);
            // The server's analysis of the file reaches the dialog's and file list's readers.
            assertNotNull(verdict.softAnalyseData);
            View download = DownloadChooserTest.find(dialog.getWindow().getDecorView(),
                    ResourceUtils.getString(R.string.download_chooser_download));
            assertNotNull(download);
            assertTrue(download.isShown());
        } finally {
            http.stop(0);
            server.stop();
        }
    }
}
