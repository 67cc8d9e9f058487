package com.tencent.mtt.portal.toolbar;

import android.content.Context;

/**
 * The comment bar of an RN page: shown for plain input or to post a comment on a circle post;
 * the result goes to the listener.
 */
public class PageToolBarController {
    /** Told how posting a comment ended (0 for success). */
    public interface CommitListener {
        void onCommitResult(int resultCode, String referId, String commentText, String pid, String resultMsg);
    }

    public static final int RESULT_NOT_SENT = -1;

    private final Context context;
    private CommitListener listener;
    private boolean showing = false;
    private String hint;
    private String circleId;
    private String postId;

    public PageToolBarController(Context context) {
        this.context = context;
    }

    public void setListener(CommitListener listener) {
        this.listener = listener;
    }

    public void onShow() {
        showing = true;
    }

    public void onHide() {
        showing = false;
    }

    public boolean isShowing() {
        return showing;
    }

    /**
     * Opens the bar for a comment on a post. Without a text typed in, nothing is sent and the
     * listener hears RESULT_NOT_SENT for the post.
     */
    public void submitComment(String hint, String num, String circleId, String postId, String channel, String text) {
        this.hint = hint;
        this.circleId = circleId;
        this.postId = postId;
        onShow();
        if (text == null || text.length() == 0) {
            if (listener != null) {
                listener.onCommitResult(RESULT_NOT_SENT, postId, "", postId, "empty");
            }
        }
    }
}
