package com.tencent.mtt.comment.inhost;

import android.content.Context;

import com.tencent.common.manifest.annotation.CreateMethod;
import com.tencent.common.manifest.annotation.ServiceImpl;
import com.tencent.mtt.comment.CommentController;
import com.tencent.mtt.comment.facade.ICommentController;
import com.tencent.mtt.comment.facade.ICommentService;

/**
 * The comment service: each page gets its own comment dialog controller.
 */
@ServiceImpl(createMethod = CreateMethod.GET, service = ICommentService.class)
public class CommentService implements ICommentService {
    private static CommentService instance;

    public static synchronized CommentService getInstance() {
        if (instance == null) {
            instance = new CommentService();
        }
        return instance;
    }

    @Override
    public ICommentController createCommentController(Context context, String circleId, String pid, String channel,
                                                      Integer businessId) {
        return new CommentController(context, circleId, pid, channel, businessId);
    }
}
