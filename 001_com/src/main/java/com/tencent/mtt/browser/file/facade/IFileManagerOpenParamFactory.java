package com.tencent.mtt.browser.file.facade;

import android.os.Bundle;

import com.tencent.common.data.FilePageParam;

import java.util.ArrayList;

/** Builds the window extras that open the file manager on given pages. */
public interface IFileManagerOpenParamFactory {
    Bundle createOpenParams(Bundle pageParams, boolean newWindow);

    Bundle createOpenParams(ArrayList<FilePageParam> pages, boolean newWindow, int index, int from);

    Bundle createOpenBundle(FilePageParam page, boolean newWindow);

    Bundle createOpenBundle(ArrayList<FilePageParam> pages, boolean newWindow, int index, int from);
}
