package com.tencent.mtt.base.wup.facade;

import com.tencent.common.manifest.annotation.Extension;

/** Uploads its once-a-day beacon data when the beacon daily upload runs. */
@Extension
public interface IBeaconDailyUpload {
    void uploadDaily();
}
