package com.tencent.mtt.browser.file;

import android.os.Bundle;

import com.tencent.common.data.FilePageParam;
import com.tencent.mtt.browser.file.facade.IFilePageParamFactory;

/**
 * The parameters of a file page of a type, its folder taken from the extras' "key:filepath"; as a
 * FilePageParam or as a Bundle that keeps the extras and adds the page's fields.
 */
public class FilePageParamFactory implements IFilePageParamFactory {
    static final String KEY_PATH = "key:filepath";
    static final String KEY_TYPE = "key:pagetype";
    static final String KEY_DIRECT_OPEN = "key:directopen";
    static final String KEY_FROM_SHARE = "key:fromshare";
    static final String KEY_EDITABLE = "key:editable";
    static final String KEY_SEARCH_BAR = "key:searchbar";
    static final String KEY_BOTTOM_BAR = "key:bottombar";

    @Override
    public FilePageParam createPageParam(int type, Bundle extras) {
        FilePageParam page = new FilePageParam();
        page.type = type;
        page.path = extras != null ? extras.getString(KEY_PATH) : null;
        return page;
    }

    @Override
    public FilePageParam createFilePageParam(int type, Bundle extras) {
        return createPageParam(type, extras);
    }

    @Override
    public Bundle createPageParams(int type, Bundle extras) {
        Bundle params = extras != null ? new Bundle(extras) : new Bundle();
        params.putAll(toBundle(createPageParam(type, extras)));
        return params;
    }

    static Bundle toBundle(FilePageParam page) {
        Bundle b = new Bundle();
        b.putInt(KEY_TYPE, page.type);
        b.putString(KEY_PATH, page.path);
        b.putBoolean(KEY_DIRECT_OPEN, page.directOpen);
        b.putBoolean(KEY_FROM_SHARE, page.isFromShare);
        b.putBoolean(KEY_EDITABLE, page.editable);
        b.putBoolean(KEY_SEARCH_BAR, page.showSearchBar);
        b.putBoolean(KEY_BOTTOM_BAR, page.showBottomBar);
        return b;
    }
}
