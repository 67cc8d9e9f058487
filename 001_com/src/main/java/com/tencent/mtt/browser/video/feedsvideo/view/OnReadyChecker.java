/*
 * A single-method query that reports whether something is ready.
 */
package com.tencent.mtt.browser.video.feedsvideo.view;

public interface OnReadyChecker {

    boolean isReady();
}
