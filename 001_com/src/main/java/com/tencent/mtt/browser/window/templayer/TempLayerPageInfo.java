/*
 * Holds the pageSource list and loadType that TempLayerHost.createPageInfo returns.
 */
package com.tencent.mtt.browser.window.templayer;

import com.tencent.mtt.base.nativeframework.GroupList;

public class TempLayerPageInfo
{
    public GroupList pageSource = null;
    public int loadType = 0;
}
