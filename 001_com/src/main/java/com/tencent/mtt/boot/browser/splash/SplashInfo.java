/*
 * Wire structure for a splash response, written and read as tagged fields 0 to 6 through the Jce
 * streams, with a nested struct describing the key area of the image.
 */
package com.tencent.mtt.boot.browser.splash;

import MTT.SplashBaseRsp;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

public final class SplashInfo extends JceStruct {

    /** The key area of the splash image (in the image's own pixels) that must stay in view. */
    public static final class ImageInfo extends JceStruct {
        public float areaX = 0;
        public float areaY = 0;
        public float areaWidth = 0;

        @Override
        public void writeTo(JceOutputStream os) {
            os.write(areaX, 0);
            os.write(areaY, 1);
            os.write(areaWidth, 2);
        }

        /**
         * All three tags are optional on read, so a missing one keeps the current value of its
         * field.
         */
        @Override
        public void readFrom(JceInputStream is) {
            areaX = is.read(areaX, 0, false);
            areaY = is.read(areaY, 1, false);
            areaWidth = is.read(areaWidth, 2, false);
        }
    }

    /**
     * Shared prototypes passed to the stream reads, whose result is cast back to the nested struct
     * type.
     */
    static ImageInfo templateImageInfo = new ImageInfo();

    static SplashBaseRsp templateRsp = new SplashBaseRsp();

    public SplashBaseRsp baseRsp = null;
    public int resultCode = 0;
    public byte showFlag = 0;
    /**
     * On a new instance, duration, position and timestamp stay 0 when their tags are absent, since
     * readFrom keeps each initial value.
     */
    public int duration = 0;
    public int position = 0;
    public long timestamp = 0;
    public ImageInfo imageInfo = null;

    @Override
    public void writeTo(JceOutputStream os) {
        os.write(baseRsp, 0);
        os.write(resultCode, 1);
        os.write(showFlag, 2);
        os.write(duration, 3);
        os.write(position, 4);
        os.write(timestamp, 5);
        // Tag 6 is written only when imageInfo is set, so a reader must treat it as optional, as
        // readFrom does.
        if (imageInfo != null) {
            os.write(imageInfo, 6);
        }
    }

    @Override
    public void readFrom(JceInputStream is) {
        // Tags 0 to 2 are required on read; tags 3 to 6 are optional and keep their current values
        // when absent.
        baseRsp = (SplashBaseRsp) is.read(templateRsp, 0, true);
        resultCode = is.read(resultCode, 1, true);
        showFlag = is.read(showFlag, 2, true);
        duration = is.read(duration, 3, false);
        position = is.read(position, 4, false);
        timestamp = is.read(timestamp, 5, false);
        imageInfo = (ImageInfo) is.read(templateImageInfo, 6, false);
    }
}
