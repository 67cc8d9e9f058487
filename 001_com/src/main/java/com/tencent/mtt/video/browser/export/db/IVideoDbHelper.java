package com.tencent.mtt.video.browser.export.db;

/**
 * The video history database.
 */
public interface IVideoDbHelper {
}
