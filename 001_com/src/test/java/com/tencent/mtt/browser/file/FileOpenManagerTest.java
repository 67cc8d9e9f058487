package com.tencent.mtt.browser.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.browser.download.engine.DownloadTask;
import com.tencent.mtt.browser.download.notification.DownloadTaskManager;
import com.tencent.mtt.browser.file.facade.IFileOpenManager;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.xiafan.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** A finished download is opened with the system's app for its type. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FileOpenManagerTest {
    private Application app;
    private IFileOpenManager opener;
    private File pdf;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ContextHolder.initAppContext(app);
        opener = QBContext.getInstance().getService(IFileOpenManager.class);
        pdf = new File(app.getFilesDir(), "doc.pdf");
        FileOutputStream out = new FileOutputStream(pdf);
        out.write("%PDF-1.4".getBytes("US-ASCII"));
        out.close();
    }

    @Test
    public void downloadedPdfOpensWithAViewIntentOfItsType() {
        opener.openFile(pdf.getParent(), pdf.getName(), 4);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("application/pdf", started.getType());
        assertEquals(Uri.fromFile(pdf), started.getData());

        opener.openFile("file://" + pdf.getAbsolutePath(), 3);
        assertEquals(Uri.fromFile(pdf), shadowOf(app).getNextStartedActivity().getData());
    }

    @Test
    public void aFileTheReaderWaitsForOpensWhenItsDownloadCompletes() {
        String url = "https://example.com/doc.pdf";
        opener.getFileReaderProxy().openFile(101, url, null, "doc.pdf");
        assertNull(shadowOf(app).getNextStartedActivity());
        DownloadTaskManager.getInstance().onTaskCompleted(new DownloadTask(app, url, "doc.pdf", pdf.getParent(), 8, null));
        assertEquals(Uri.fromFile(pdf), shadowOf(app).getNextStartedActivity().getData());
    }

    @Test
    public void aMissingFileOrNoAppForItsTypeIsToldToTheUser() {
        opener.openFile(pdf.getParent(), "gone.pdf", 4);
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(app.getString(R.string.download_open_failed), ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        shadowOf(app).checkActivities(true);
        opener.openFile(pdf.getAbsolutePath(), 3);
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(R.string.download_open_failed), ShadowToast.getTextOfLatestToast());
    }
}
