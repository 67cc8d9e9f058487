package com.tencent.mtt.comment.facade;

/**
 * The comment dialog of a page: where comments go (circle, post, channel, business) and who hears
 * of them.
 */
public interface ICommentController {
    void setCommentCallback(CommentCallback callback);

    void setCommentInfo(String circleId, String pid, String channel, Integer businessId);

    void showCommentDialog(String contentHint, String source, String referCommentId, boolean expressionEnabled,
                           boolean topicEnabled);

    void active();

    void deactive();
}
