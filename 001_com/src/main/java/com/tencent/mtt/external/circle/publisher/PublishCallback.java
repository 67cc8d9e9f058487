package com.tencent.mtt.external.circle.publisher;

import java.util.ArrayList;

/**
 * How a submitted post goes: upload progress, then one result.
 */
public interface PublishCallback {
    class Progress {
        public int current;
        public int total;

        public Progress(int current, int total) {
            this.current = current;
            this.total = total;
        }
    }

    class Tip {
        public String text;
        public String url;
    }

    class PublishResult {
        /** 0 published, 1 failed. */
        public int status;
        /** Published: the server's return code; failed: 2 no session, 3 network, 4 not sent, 5 bad answer. */
        public int code;
        public String responseCode;
        public String message;
        public String data;
        public ArrayList<Tip> tips;
        public PublishParams params;
    }

    void onProgress(Progress progress);

    void onResult(PublishResult result);
}
