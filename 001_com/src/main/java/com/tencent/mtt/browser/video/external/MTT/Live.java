package com.tencent.mtt.browser.video.external.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

import java.util.ArrayList;

/**
 * The structs of the live servants ("live", "livestat").
 */
public class Live {
    /**
     * Reports that a recommended live video was played.
     */
    public static final class ReportRecommendPlayReq extends JceStruct {
        public String url = "";
        public String guid = "";
        public String qua = "";

        @Override
        public void writeTo(JceOutputStream out) {
            if (this.url != null) {
                out.write(this.url, 0);
            }
            if (this.guid != null) {
                out.write(this.guid, 1);
            }
            if (this.qua != null) {
                out.write(this.qua, 2);
            }
        }

        @Override
        public void readFrom(JceInputStream in) {
            this.url = in.readString(0, false);
            this.guid = in.readString(1, false);
            this.qua = in.readString(2, false);
        }
    }

    /**
     * Asks for the operation badge shown over a live page.
     */
    public static final class GetLivePlayOpInfoReq extends JceStruct {
        public String webUrl = "";
        public String guid = "";

        @Override
        public void writeTo(JceOutputStream out) {
            if (this.webUrl != null) {
                out.write(this.webUrl, 0);
            }
            if (this.guid != null) {
                out.write(this.guid, 1);
            }
        }

        @Override
        public void readFrom(JceInputStream in) {
            this.webUrl = in.readString(0, false);
            this.guid = in.readString(1, false);
        }
    }

    /**
     * The operation badge shown over a live page.
     */
    public static final class GetLivePlayOpInfoResp extends JceStruct {
        public String opText = "";
        public String opImageUrl = "";
        public int opWidth = 0;
        public int opHeight = 0;
        public int opType = 0;

        @Override
        public void writeTo(JceOutputStream out) {
            if (this.opText != null) {
                out.write(this.opText, 0);
            }
            if (this.opImageUrl != null) {
                out.write(this.opImageUrl, 1);
            }
            out.write(this.opWidth, 2);
            out.write(this.opHeight, 3);
            out.write(this.opType, 4);
        }

        @Override
        public void readFrom(JceInputStream in) {
            this.opText = in.readString(0, false);
            this.opImageUrl = in.readString(1, false);
            this.opWidth = in.read(this.opWidth, 2, false);
            this.opHeight = in.read(this.opHeight, 3, false);
            this.opType = in.read(this.opType, 4, false);
        }
    }

    /**
     * Asks for the live pages that follow the given one.
     */
    public static final class GetNextLiveReq extends JceStruct {
        public String qbUrl = "";

        @Override
        public void writeTo(JceOutputStream out) {
            if (this.qbUrl != null) {
                out.write(this.qbUrl, 0);
            }
        }

        @Override
        public void readFrom(JceInputStream in) {
            this.qbUrl = in.readString(0, false);
        }
    }

    /**
     * The live pages that follow the requested one.
     */
    public static final class GetNextLiveResp extends JceStruct {
        static ArrayList<String> cache_qbUrls;

        static {
            cache_qbUrls = new ArrayList<String>();
            cache_qbUrls.add("");
        }

        public ArrayList<String> qbUrls = null;

        @Override
        public void writeTo(JceOutputStream out) {
            if (this.qbUrls != null) {
                out.write(this.qbUrls, 0);
            }
        }

        @Override
        public void readFrom(JceInputStream in) {
            this.qbUrls = (ArrayList<String>) in.read((Object) cache_qbUrls, 0, false);
        }
    }
}
