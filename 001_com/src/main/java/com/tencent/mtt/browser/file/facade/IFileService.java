package com.tencent.mtt.browser.file.facade;

import android.content.Intent;

import com.tencent.mtt.ActivityBase;

/** The file manager: results of the pickers it started. */
public interface IFileService {
    void onActivityResult(ActivityBase activity, int requestCode, int resultCode, Intent data);
}
