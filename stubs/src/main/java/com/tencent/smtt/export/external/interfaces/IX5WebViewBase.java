package com.tencent.smtt.export.external.interfaces;

import android.graphics.Bitmap;
import android.graphics.Point;

/**
 * Stand-in for the X5 engine's base web view interface: the page URL and the hit-test result a
 * long press hands to the app.
 */
public interface IX5WebViewBase {
    String getUrl();

    /** What was pressed: its type (as android.webkit.WebView.HitTestResult), extra text, data and point. */
    class HitTestResult {
        public static final int UNKNOWN_TYPE = 0;
        public static final int PHONE_TYPE = 2;
        public static final int GEO_TYPE = 3;
        public static final int EMAIL_TYPE = 4;
        public static final int IMAGE_TYPE = 5;
        public static final int SRC_ANCHOR_TYPE = 7;
        public static final int SRC_IMAGE_ANCHOR_TYPE = 8;
        public static final int EDIT_TEXT_TYPE = 9;

        public static class AnchorData {
            public String mAnchorUrl;
            public String mAnchorTitle;
        }

        public static class ImageData {
            public String mPicUrl;
            public Bitmap mBmp;

            public Bitmap getBitmap() {
                return mBmp;
            }
        }

        public static class ImageAnchorData extends ImageData {
            public String mAHref;
        }

        private final int type;
        private final String extra;
        private final Object data;
        private final Point point;
        private final ImageData deepImageData;

        public HitTestResult(int type, String extra, Object data, Point point) {
            this.type = type;
            this.extra = extra;
            this.data = data;
            this.point = point == null ? new Point() : point;
            this.deepImageData = data instanceof ImageData ? (ImageData) data : new ImageData();
        }

        public int getType() {
            return type;
        }

        public String getExtra() {
            return extra;
        }

        public Object getData() {
            return data;
        }

        public Point getHitTestPoint() {
            return point;
        }

        public ImageData getDeepImageData() {
            return deepImageData;
        }
    }
}
