package com.tencent.mtt.boot.browser.splash;

import MTT.SplashBaseRsp;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

public final class SplashInfo extends JceStruct {

    /**
     * A shared template object that tells the Jce reader which struct type to decode for tag 0.
     */
    static SplashBaseRsp templateRsp = new SplashBaseRsp();

    public SplashBaseRsp baseRsp = null;
    public int resultCode = 0;
    public byte showFlag = 0;
    public int duration = 0;
    public int position = 0;
    public long timestamp = 0;

    @Override
    public void writeTo(JceOutputStream os) {
        os.write(baseRsp, 0);
        os.write(resultCode, 1);
        os.write(showFlag, 2);
        os.write(duration, 3);
        os.write(position, 4);
        os.write(timestamp, 5);
    }

    @Override
    public void readFrom(JceInputStream is) {
        // Tags 0 to 2 are required on read; tags 3 to 5 are optional and keep their current values
        // when absent.
        baseRsp = (SplashBaseRsp) is.read(templateRsp, 0, true);
        resultCode = is.read(resultCode, 1, true);
        showFlag = is.read(showFlag, 2, true);
        duration = is.read(duration, 3, false);
        position = is.read(position, 4, false);
        timestamp = is.read(timestamp, 5, false);
    }
}
