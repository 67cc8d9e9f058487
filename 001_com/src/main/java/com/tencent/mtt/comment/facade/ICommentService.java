package com.tencent.mtt.comment.facade;

import android.content.Context;

import com.tencent.common.manifest.annotation.Service;

/**
 * Makes comment dialogs for pages.
 */
@Service
public interface ICommentService {
    ICommentController createCommentController(Context context, String circleId, String pid, String channel,
                                               Integer businessId);
}
