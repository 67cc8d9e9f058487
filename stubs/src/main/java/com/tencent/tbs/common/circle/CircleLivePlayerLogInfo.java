package com.tencent.tbs.common.circle;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

/** Stand-in for the web core SDK's Jce struct of one live player's statistics. */
public final class CircleLivePlayerLogInfo extends JceStruct {
    public int iCacheFrameNumber = 0;
    public int iDecFps = 0;
    public int iDecType = 0;
    public int iDownloadSpeed = 0;
    public int iFirstFrameTime = 0;
    public int iLagTime = 0;
    public int iLiveStatus = 0;
    public int iLiveTime = 0;
    public int iNetType = 0;
    public int iPlayerErrorCode = 0;
    public int iResolutionX = 0;
    public int iResolutionY = 0;
    public int iShowTime = 0;
    public int iStreamRate = 0;
    public String sBuildDisplay = "";
    public String sErrorInfo = "";
    public String sCodingFormat = "";
    public String sJavaLog = "";
    public String sVideoUrl = "";
    public String sWebUrl = "";
    public String sContainerFormat = "";
    public long lStartTime = 0L;
    public String sCdnNode = "";
    public int iAppCpu = 0;
    public int iGlobalCpu = 0;
    public int iEncFps = 0;

    public CircleLivePlayerLogInfo() {
    }

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(this.iCacheFrameNumber, 0);
        out.write(this.iDecFps, 1);
        out.write(this.iDecType, 2);
        out.write(this.iDownloadSpeed, 3);
        out.write(this.iFirstFrameTime, 4);
        out.write(this.iLagTime, 5);
        out.write(this.iLiveStatus, 6);
        out.write(this.iLiveTime, 7);
        out.write(this.iNetType, 8);
        out.write(this.iPlayerErrorCode, 9);
        out.write(this.iResolutionX, 10);
        out.write(this.iResolutionY, 11);
        out.write(this.iShowTime, 12);
        out.write(this.iStreamRate, 13);
        if (this.sBuildDisplay != null) {
            out.write(this.sBuildDisplay, 14);
        }
        if (this.sErrorInfo != null) {
            out.write(this.sErrorInfo, 15);
        }
        if (this.sCodingFormat != null) {
            out.write(this.sCodingFormat, 16);
        }
        if (this.sJavaLog != null) {
            out.write(this.sJavaLog, 17);
        }
        if (this.sVideoUrl != null) {
            out.write(this.sVideoUrl, 18);
        }
        if (this.sWebUrl != null) {
            out.write(this.sWebUrl, 19);
        }
        if (this.sContainerFormat != null) {
            out.write(this.sContainerFormat, 20);
        }
        out.write(this.lStartTime, 21);
        if (this.sCdnNode != null) {
            out.write(this.sCdnNode, 22);
        }
        out.write(this.iAppCpu, 23);
        out.write(this.iGlobalCpu, 24);
        out.write(this.iEncFps, 25);
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.iCacheFrameNumber = in.read(this.iCacheFrameNumber, 0, false);
        this.iDecFps = in.read(this.iDecFps, 1, false);
        this.iDecType = in.read(this.iDecType, 2, false);
        this.iDownloadSpeed = in.read(this.iDownloadSpeed, 3, false);
        this.iFirstFrameTime = in.read(this.iFirstFrameTime, 4, false);
        this.iLagTime = in.read(this.iLagTime, 5, false);
        this.iLiveStatus = in.read(this.iLiveStatus, 6, false);
        this.iLiveTime = in.read(this.iLiveTime, 7, false);
        this.iNetType = in.read(this.iNetType, 8, false);
        this.iPlayerErrorCode = in.read(this.iPlayerErrorCode, 9, false);
        this.iResolutionX = in.read(this.iResolutionX, 10, false);
        this.iResolutionY = in.read(this.iResolutionY, 11, false);
        this.iShowTime = in.read(this.iShowTime, 12, false);
        this.iStreamRate = in.read(this.iStreamRate, 13, false);
        this.sBuildDisplay = in.readString(14, false);
        this.sErrorInfo = in.readString(15, false);
        this.sCodingFormat = in.readString(16, false);
        this.sJavaLog = in.readString(17, false);
        this.sVideoUrl = in.readString(18, false);
        this.sWebUrl = in.readString(19, false);
        this.sContainerFormat = in.readString(20, false);
        this.lStartTime = in.read(this.lStartTime, 21, false);
        this.sCdnNode = in.readString(22, false);
        this.iAppCpu = in.read(this.iAppCpu, 23, false);
        this.iGlobalCpu = in.read(this.iGlobalCpu, 24, false);
        this.iEncFps = in.read(this.iEncFps, 25, false);
    }
}
