package com.tencent.mtt.browser.webui;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.taf.stub.WupStubServer;
import com.tencent.mtt.base.functionwindow.ActivityHandler;
import com.tencent.mtt.browser.file.facade.IFileService;
import com.tencent.mtt.browser.window.templayer.TempLayerWebPage;
import com.tencent.mtt.businesscenter.intent.OpenLinkTest;
import com.tencent.mtt.qbcontext.core.QBContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A page's file request starts a picker, and the file it returns reaches the page. */
@RunWith(RobolectricTestRunner.class)
public class FileChooserTest {
    @Test
    public void thePickedFileReachesThePage() throws Exception {
        WupStubServer server = new WupStubServer().start(0);
        try {
            Application app = RuntimeEnvironment.getApplication();
            ShadowEnvironment.setExternalStorageState(app.getExternalFilesDirs(null)[0], Environment.MEDIA_MOUNTED);
            ResolveInfo picker = new ResolveInfo();
            picker.activityInfo = new ActivityInfo();
            picker.activityInfo.packageName = "com.example.files";
            picker.activityInfo.name = "com.example.files.Picker";
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_GET_CONTENT).setType("*/*"), picker);
            TempLayerWebPage page = OpenLinkTest.openInBrowser(new Intent(Intent.ACTION_VIEW, Uri.parse("http://example.com/upload")));
            WebView engine = page.getWebViewProxy().getSysWebView();

            // The page's <input type=file> reaches the engine's chrome client.
            final Uri[][] chosen = new Uri[1][];
            assertTrue(shadowOf(engine).getWebChromeClient().onShowFileChooser(engine, new ValueCallback<Uri[]>() {
                @Override
                public void onReceiveValue(Uri[] value) {
                    chosen[0] = value;
                }
            }, new WebChromeClient.FileChooserParams() {
                public int getMode() {
                    return MODE_OPEN;
                }

                public String[] getAcceptTypes() {
                    return new String[]{""};
                }

                public boolean isCaptureEnabled() {
                    return false;
                }

                public CharSequence getTitle() {
                    return null;
                }

                public String getFilenameHint() {
                    return null;
                }

                public Intent createIntent() {
                    return null;
                }
            }));
            shadowOf(Looper.getMainLooper()).idle();
            Activity activity = ActivityHandler.getInstance().getCurrentActivity();
            assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());

            Uri file = Uri.parse("content://media/1");
            QBContext.getInstance().getService(IFileService.class).onActivityResult(null, 107, Activity.RESULT_OK, new Intent().setData(file));
            assertArrayEquals(new Uri[]{file}, chosen[0]);
        } finally {
            server.stop();
        }
    }
}
