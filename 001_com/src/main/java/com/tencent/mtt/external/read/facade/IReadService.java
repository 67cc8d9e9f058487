package com.tencent.mtt.external.read.facade;

import com.tencent.common.manifest.annotation.Service;

/**
 * The reading (news) service: answers its pages' JS calls and keeps a cache.
 */
@Service
public interface IReadService {
    /** Runs a page's call; host is the page's JS helper, callback the page's callback id. */
    void handleJsApi(Object host, String method, String callback, String argsJson);

    void clearCache();
}
