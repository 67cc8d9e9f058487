package com.tencent.mtt.browser.file;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import com.tencent.common.chooser.file.FileChooserListener;
import com.tencent.mtt.ActivityBase;
import com.tencent.mtt.browser.file.facade.IFileService;
import com.tencent.mtt.browser.webui.CaptureHolder;

import java.io.File;

/**
 * Hands a page's file chooser what the picker started for it returned: the photo taken (request
 * 104, written to CaptureHolder.path) or the items the recorder or picker gave back (105 to 107);
 * null when the user cancelled.
 */
public class FileService implements IFileService {
    private FileChooserListener mChooser;

    /** The chooser of the page now waiting for a picker's result. */
    public synchronized void openFileChooser(FileChooserListener listener, boolean multiple, String acceptType) {
        mChooser = listener;
    }

    @Override
    public void onActivityResult(ActivityBase activity, int requestCode, int resultCode, Intent data) {
        FileChooserListener chooser;
        synchronized (this) {
            chooser = mChooser;
            mChooser = null;
        }
        if (chooser != null) {
            chooser.onFileChosen(resultCode == Activity.RESULT_OK ? chosen(requestCode, data) : null);
        }
    }

    static Uri[] chosen(int requestCode, Intent data) {
        if (requestCode == 104) {
            String path = CaptureHolder.path;
            return path != null && new File(path).isFile() ? new Uri[]{Uri.fromFile(new File(path))} : null;
        }
        if (data == null) {
            return null;
        }
        ClipData clip = data.getClipData();
        if (clip != null && clip.getItemCount() > 0) {
            Uri[] uris = new Uri[clip.getItemCount()];
            for (int i = 0; i < uris.length; i++) {
                uris[i] = clip.getItemAt(i).getUri();
            }
            return uris;
        }
        return data.getData() != null ? new Uri[]{data.getData()} : null;
    }
}
