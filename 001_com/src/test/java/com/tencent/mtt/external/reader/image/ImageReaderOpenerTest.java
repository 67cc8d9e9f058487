package com.tencent.mtt.external.reader.image;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.tencent.common.data.FSFileInfo;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.browser.window.WindowRequest;
import com.tencent.mtt.external.reader.image.facade.IImageReaderOpen;
import com.tencent.mtt.external.reader.image.facade.ImageOpenParams;
import com.tencent.mtt.external.reader.image.facade.ReaderImageItem;
import com.tencent.mtt.qbcontext.core.QBContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;

/** A page's pictures open one at a time: web ones in a new page, saved ones in the system viewer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImageReaderOpenerTest {
    private Application app;
    private IImageReaderOpen reader;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ContextHolder.initAppContext(app);
        reader = QBContext.getInstance().getService(IImageReaderOpen.class);
    }

    @Test
    public void theChosenWebPictureOpensInANewPage() {
        LinkedHashMap<String, Bitmap> pictures = new LinkedHashMap<String, Bitmap>();
        pictures.put("https://example.com/a.jpg", null);
        pictures.put("https://example.com/b.jpg", null);
        WindowRequest request = (WindowRequest) reader.openBitmapMap(pictures, 1, new ImageOpenParams(), null);
        assertEquals("https://example.com/b.jpg", request.url);
        assertEquals(2, request.openType);

        LinkedList<ReaderImageItem> items = new LinkedList<ReaderImageItem>();
        items.add(new ReaderImageItem("https://example.com/c.jpg", null));
        assertEquals("https://example.com/c.jpg", ((WindowRequest) reader.openImageList(items, 5, null, null)).url);
    }

    @Test
    public void aSavedPictureOpensInTheSystemViewer() {
        FSFileInfo saved = new FSFileInfo();
        saved.filePath = new File(app.getFilesDir(), "p.jpg").getAbsolutePath();
        ArrayList<FSFileInfo> files = new ArrayList<FSFileInfo>();
        files.add(saved);
        reader.openFileInfoList(files, 0, false, false, new ImageOpenParams());
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("image/jpeg", view.getType());
        assertEquals(Uri.fromFile(new File(saved.filePath)), view.getData());
    }
}
