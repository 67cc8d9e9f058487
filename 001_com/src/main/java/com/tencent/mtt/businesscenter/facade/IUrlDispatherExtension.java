package com.tencent.mtt.businesscenter.facade;

import android.os.Bundle;

/** Registry extension (filtered by URL) that takes a URL before it is loaded. */
public interface IUrlDispatherExtension {
    boolean handleUrl(String url, boolean pageOpen, Bundle extra);
}
