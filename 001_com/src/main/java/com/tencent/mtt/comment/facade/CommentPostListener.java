package com.tencent.mtt.comment.facade;

/**
 * A comment callback that also takes the whole result of a sent comment.
 */
public interface CommentPostListener extends CommentCallback {
    /** The result of one sent comment; only retCode is set on failure. */
    class Result {
        public int retCode;
        public String referId;
        public String content;
        public String commentId;
        public String commentInfo;
        public String extraData;
        public String extraInfo;
        public String imageUrl;
        public int imageWidth;
        public int imageHeight;
    }

    void onPostResult(Result result);
}
