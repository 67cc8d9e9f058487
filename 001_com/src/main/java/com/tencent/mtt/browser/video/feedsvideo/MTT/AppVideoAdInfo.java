/*
 * Holds ad data for a video as JCE tags 0 to 7, of which only tag 0 is required on read. The list
 * tags and the nested map are decoded through static templates built in the class initializer.
 * Null reference fields are left out on write.
 */
package com.tencent.mtt.browser.video.feedsvideo.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class AppVideoAdInfo extends JceStruct {
    static ArrayList<String> defaultImpressUrls = new ArrayList();
    static ArrayList<String> defaultClickUrls = new ArrayList();
    static int defaultAdType = 0;
    static Map<Integer, ArrayList<String>> defaultTrackMap = new HashMap();

    public String adId = "";
    public ArrayList<String> impressUrls = null;
    public ArrayList<String> clickUrls = null;
    public int adType = 0;
    public String adTitle = "";
    public Map<Integer, ArrayList<String>> trackInfo = null;
    public String landingUrl = "";
    public String adImage = "";

    static {
        // Each list template holds one string, so the reader decodes tags 1 and 2 as lists of
        // strings.
        defaultImpressUrls.add("");
        defaultClickUrls.add("");
        // trackInfo needs a two-level template. The Integer key fixes the key type, and the
        // one-string list fixes each value as a string list, so tag 5 decodes as Map<Integer,
        // ArrayList<String>>.
        ArrayList<String> trackUrls = new ArrayList();
        trackUrls.add("");
        defaultTrackMap.put(0, trackUrls);
    }

    public AppVideoAdInfo() {
    }

    @Override
    public void writeTo(JceOutputStream out) {
        // adId is written unguarded because readFrom requires tag 0. Any AppRecommendedVideo with
        // a non-null adInfo therefore needs adId set.
        out.write(this.adId, 0);
        if (null != this.impressUrls) {
            out.write(this.impressUrls, 1);
        }

        if (null != this.clickUrls) {
            out.write(this.clickUrls, 2);
        }

        out.write(this.adType, 3);
        if (null != this.adTitle) {
            out.write(this.adTitle, 4);
        }

        if (null != this.trackInfo) {
            out.write(this.trackInfo, 5);
        }

        if (null != this.landingUrl) {
            out.write(this.landingUrl, 6);
        }

        if (null != this.adImage) {
            out.write(this.adImage, 7);
        }

    }

    @Override
    public void readFrom(JceInputStream in) {
        this.adId = in.readString(0, true);
        this.impressUrls = (ArrayList) in.read((Object) defaultImpressUrls, 1, false);
        this.clickUrls = (ArrayList) in.read((Object) defaultClickUrls, 2, false);
        // adType falls back to its current value when tag 3 is absent.
        this.adType = in.read(this.adType, 3, false);
        this.adTitle = in.readString(4, false);
        this.trackInfo = (Map) in.read((Object) defaultTrackMap, 5, false);
        this.landingUrl = in.readString(6, false);
        this.adImage = in.readString(7, false);
    }
}
