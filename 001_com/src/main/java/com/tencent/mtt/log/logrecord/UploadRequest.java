package com.tencent.mtt.log.logrecord;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Files to upload with the parameters that describe them. */
public class UploadRequest {
    public final List<File> files = new ArrayList<File>();
    public final Map<String, String> params = new HashMap<String, String>();
}
