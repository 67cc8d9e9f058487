package com.tencent.mtt.browser.file;

import android.os.Bundle;

import com.tencent.common.data.FilePageParam;
import com.tencent.mtt.browser.file.facade.IFileManagerOpenParamFactory;

import java.util.ArrayList;

/**
 * The extras of a "function/file" window: its pages (each a Bundle of FilePageParamFactory), the
 * one shown first, whether it opens a new window, and where the request came from.
 */
public class FileManagerOpenParamFactory implements IFileManagerOpenParamFactory {
    static final String KEY_PAGES = "key:pages";
    static final String KEY_NEW_WINDOW = "key:newwindow";
    static final String KEY_INDEX = "key:index";
    static final String KEY_FROM = "key:from";

    @Override
    public Bundle createOpenParams(Bundle pageParams, boolean newWindow) {
        ArrayList<Bundle> pages = new ArrayList<Bundle>(1);
        pages.add(pageParams);
        return open(pages, newWindow, 0, -1);
    }

    @Override
    public Bundle createOpenParams(ArrayList<FilePageParam> pages, boolean newWindow, int index, int from) {
        ArrayList<Bundle> bundles = new ArrayList<Bundle>(pages.size());
        for (FilePageParam page : pages) {
            bundles.add(FilePageParamFactory.toBundle(page));
        }
        return open(bundles, newWindow, index, from);
    }

    @Override
    public Bundle createOpenBundle(FilePageParam page, boolean newWindow) {
        ArrayList<FilePageParam> pages = new ArrayList<FilePageParam>(1);
        pages.add(page);
        return createOpenParams(pages, newWindow, 0, -1);
    }

    @Override
    public Bundle createOpenBundle(ArrayList<FilePageParam> pages, boolean newWindow, int index, int from) {
        return createOpenParams(pages, newWindow, index, from);
    }

    private static Bundle open(ArrayList<Bundle> pages, boolean newWindow, int index, int from) {
        Bundle b = new Bundle();
        b.putParcelableArrayList(KEY_PAGES, pages);
        b.putBoolean(KEY_NEW_WINDOW, newWindow);
        b.putInt(KEY_INDEX, index);
        b.putInt(KEY_FROM, from);
        return b;
    }
}
