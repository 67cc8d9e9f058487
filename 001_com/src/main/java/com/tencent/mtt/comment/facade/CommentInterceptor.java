package com.tencent.mtt.comment.facade;

// SHELL: placeholder made from its imports; write it from its callers (see /work/tools/README.md).
public class CommentInterceptor {
}
