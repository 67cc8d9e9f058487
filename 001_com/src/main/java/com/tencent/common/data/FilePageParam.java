package com.tencent.common.data;

/** How a file page opens: its type and which bars it shows. */
public class FilePageParam {
    public int type;
    public String path;
    public boolean directOpen = false;
    public boolean isFromShare = false;
    public boolean editable = true;
    public boolean showSearchBar = true;
    public boolean showBottomBar = true;
}
