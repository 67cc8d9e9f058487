package com.tencent.mtt.comment.facade;

/**
 * Takes over the commit of the comment dialog; its answer is what the commit returns.
 */
public interface CommentInterceptor {
    boolean intercept(String currentInput);
}
