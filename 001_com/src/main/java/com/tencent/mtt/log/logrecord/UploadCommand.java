package com.tencent.mtt.log.logrecord;

import java.util.ArrayList;

/**
 * A pushed command to upload logs (type 3): to the devices in guidList, or to all devices, of
 * which the share sampleRatio (0..1) answers.
 */
public class UploadCommand {
    public int commandType;
    public ArrayList<String> guidList = new ArrayList<String>();
    public boolean allDevices;
    public float sampleRatio = 1.0f;

    @Override
    public String toString() {
        return "UploadCommand{type=" + commandType + ", guids=" + guidList + ", all=" + allDevices
                + ", ratio=" + sampleRatio + "}";
    }
}
