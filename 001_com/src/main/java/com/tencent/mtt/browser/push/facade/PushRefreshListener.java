package com.tencent.mtt.browser.push.facade;

/**
 * The onRefresh callback carries no data, so the listener must read any state itself.
 */
public interface PushRefreshListener {
    public void onRefresh() ;
}
