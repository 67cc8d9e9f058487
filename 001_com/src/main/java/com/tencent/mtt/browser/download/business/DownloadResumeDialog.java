/*
 * Stores each created instance in the static sDownloadResumeDialog field and registers it with
 * DownloadTaskManager as the resume activity; it sets no content of its own.
 */
package com.tencent.mtt.browser.download.business;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mtt.browser.download.notification.DownloadTaskManager;

public class DownloadResumeDialog extends Activity {
    public static Activity sDownloadResumeDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sDownloadResumeDialog = this;
        DownloadTaskManager.getInstance().setResumeActivity(this);
    }
}
