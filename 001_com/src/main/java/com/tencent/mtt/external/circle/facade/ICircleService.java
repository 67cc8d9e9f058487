package com.tencent.mtt.external.circle.facade;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The circle forum service: publishing a post through the publisher window, and the step counter
 * days the circle pages show.
 */
public interface ICircleService {
    /** How a publish started by a page goes: progress, then one final result. */
    interface PublishCallback {
        class PublishProgress {
            public String circleId;
            public String postId;
            /** 1 uploading, 2 publishing, 3 done. */
            public int state;
            public int progress;
        }

        /** retCode 0 published (data: the server's data), -2 failed, -3 closed without publishing. */
        void onPublishSuc(int retCode, String data, String callbackId);

        void onProgress(PublishProgress progress);
    }

    /** What the publisher window reports for the publish it was opened for (by service id). */
    interface PublishListener {
        class ProgressInfo {
            public String circleName;
            public String circleDesc;
            public int current;
            public int total;
        }

        void onPublishSuc(int retCode, String data, String requestId);

        void onProgress(ProgressInfo info);
    }

    /**
     * Opens the publisher window for a post of type in circleId (or under postId), with the
     * publish sub types offered and the extra options (e.g. "canWithoutCircle"); the result comes
     * to callback under callbackId.
     */
    void publish(int type, String circleId, String postId, String channel, ArrayList<Integer> subTypes,
                 HashMap<String, String> ext, String callbackId, PublishCallback callback);

    ICircleService getImpl();

    /** Start (local midnight) of the day time falls in. */
    long getDayBeginTime(long time);

    /** The step counter day at the cursor's row (columns key_time_stamp, steps). */
    DayPedometerBean readDayPedometer(Cursor cursor);
}
