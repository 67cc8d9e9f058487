package com.tencent.mtt.browser.share.facade;

/** A share listener registered with the share event dispatcher. */
public interface ShareEventObserver extends ShareStateListener {
}
