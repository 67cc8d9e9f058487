package com.tencent.mtt.browser.file.facade;

import android.os.Bundle;

import com.tencent.common.data.FilePageParam;

/** Builds the parameters of a file manager page of the given type. */
public interface IFilePageParamFactory {
    FilePageParam createPageParam(int type, Bundle extras);

    FilePageParam createFilePageParam(int type, Bundle extras);

    Bundle createPageParams(int type, Bundle extras);
}
