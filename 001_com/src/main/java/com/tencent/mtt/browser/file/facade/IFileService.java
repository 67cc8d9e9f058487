package com.tencent.mtt.browser.file.facade;

import android.content.Intent;

import com.tencent.common.chooser.file.FileChooserListener;
import com.tencent.mtt.ActivityBase;

/** The file manager: results of the pickers it started, for the page chooser waiting on them. */
public interface IFileService {
    void openFileChooser(FileChooserListener listener, boolean multiple, String acceptType);

    void onActivityResult(ActivityBase activity, int requestCode, int resultCode, Intent data);
}
