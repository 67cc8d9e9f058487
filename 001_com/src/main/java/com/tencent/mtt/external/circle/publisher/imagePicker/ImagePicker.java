package com.tencent.mtt.external.circle.publisher.imagePicker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.tencent.mtt.base.functionwindow.ActivityHandler;
import com.tencent.mtt.browser.video.editor.facade.VideoEditResult;
import com.tencent.mtt.businesscenter.files.BrowserFileUtils;

import java.util.ArrayList;

/**
 * Picks pictures for the publisher with the system's picker and gives back their file paths.
 */
public class ImagePicker implements ActivityHandler.ActivityResultListener {
    public interface Callback {
        void onImagesPicked(ArrayList<String> paths);

        void onMediaPicked(ArrayList<String> ids, ArrayList<String> paths, ArrayList<Long> positions, Bundle group);

        void onVideoEdited(VideoEditResult result);
    }

    static final int REQUEST_CODE = 0x6301;
    private final Callback callback;

    public ImagePicker(Callback callback) {
        this.callback = callback;
    }

    /** Opens the picker for files of mimeType; the picked files come to the callback. */
    public void startPick(String mimeType, int maxCount, String title) {
        Activity activity = ActivityHandler.getInstance().getCurrentActivity();
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType(mimeType);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        ActivityHandler.getInstance().addActivityResultListener(this);
        activity.startActivityForResult(Intent.createChooser(intent, title), REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE) {
            return;
        }
        ActivityHandler.getInstance().removeActivityResultListener(this);
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        ArrayList<String> paths = new ArrayList<String>();
        if (data.getClipData() != null) {
            for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                addPath(paths, data.getClipData().getItemAt(i).getUri());
            }
        } else {
            addPath(paths, data.getData());
        }
        callback.onImagesPicked(paths);
    }

    private static void addPath(ArrayList<String> paths, Uri uri) {
        String path = uri == null ? null : BrowserFileUtils.getFilePathFromUri(MediaStore.MediaColumns.DATA, uri);
        if (path != null && path.length() > 0) {
            paths.add(path);
        }
    }
}
