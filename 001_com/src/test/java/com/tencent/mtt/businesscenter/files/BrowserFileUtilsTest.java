package com.tencent.mtt.businesscenter.files;

import static org.junit.Assert.assertEquals;

import com.tencent.common.http.ContentType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A file's MIME type from its name. */
@RunWith(RobolectricTestRunner.class)
public class BrowserFileUtilsTest {

    @Test
    public void knownExtensionGetsItsMimeType() {
        ContentType type = BrowserFileUtils.getContentTypeForFile("/sdcard/Photo.PNG");
        assertEquals("image/png", type.mType + "/" + type.mTypeValue);
    }
}
