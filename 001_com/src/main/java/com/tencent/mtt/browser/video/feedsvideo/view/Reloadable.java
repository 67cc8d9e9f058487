/*
 * Declares a single reload() callback for implementers that can load their content again.
 */
package com.tencent.mtt.browser.video.feedsvideo.view;

public interface Reloadable {
    void reload();
}
