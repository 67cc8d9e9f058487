package com.tencent.mtt.businesscenter.facade;

import android.content.Intent;

/** Registry extension (filtered by the qb:// host) that runs a qb:// command. */
public interface IQBUrlProcessExtension {
    Boolean processUrl(String url, Intent intent);
}
