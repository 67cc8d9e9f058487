package com.tencent.mtt.log.logrecord;

/** A file upload's kind (type) and option bits. */
public class FileUploadRequest {
    private int mType;
    private int mOptions;

    public void setType(int type) {
        mType = type;
    }

    public int getType() {
        return mType;
    }

    public void setOptions(int options) {
        mOptions = options;
    }

    public int getOptions() {
        return mOptions;
    }
}
