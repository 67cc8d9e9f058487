package com.tencent.mtt.browser.video.editor.facade;

/**
 * What a video edit task reports to.
 */
public interface IVideoEditCallback {
}
