package com.tencent.mtt.browser.video.editor.facade;

/**
 * The outcome of a video edit, handed to the picker's listener.
 */
public class VideoEditResult {
}
