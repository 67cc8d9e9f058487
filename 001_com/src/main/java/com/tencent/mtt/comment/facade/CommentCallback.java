package com.tencent.mtt.comment.facade;

/**
 * Hears what happens in the comment dialog: commit taps, the emoji panel, cancelling, and the
 * result of sending (0 success, else the failure code).
 */
public interface CommentCallback {
    void onCommitClick(boolean isLogined);

    void onEmojiToggled(boolean showEmojiPanel);

    void onCancel();

    void onCommentResult(int retCode, String referId, String content, String commentId, String commentInfo);
}
