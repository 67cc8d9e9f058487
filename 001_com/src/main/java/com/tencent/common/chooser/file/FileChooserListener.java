package com.tencent.common.chooser.file;

import android.net.Uri;

/** Told the files the user chose (null when cancelled). */
public interface FileChooserListener {
    default void onFileChosen(Uri[] uris) {
    }
}
