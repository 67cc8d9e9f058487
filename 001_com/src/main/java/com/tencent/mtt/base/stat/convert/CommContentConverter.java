package com.tencent.mtt.base.stat.convert;

import MTT.CommContentPV;
import MTT.STCommonAppInfo;

import java.util.ArrayList;
import java.util.HashMap;

/** A content PV as a beacon event's params, or as a multi-value stat for the WUP stat upload. */
public class CommContentConverter {
    public static HashMap<String, String> convert(CommContentPV pv) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("appid", pv.appId);
        map.put("channel", pv.channel);
        map.put("contentType", pv.contentType);
        map.put("contentId", pv.contentId);
        map.put("source", pv.source);
        map.put("scene", pv.scene);
        map.put("extra", pv.extra);
        map.put("pv", String.valueOf(pv.pv));
        return map;
    }

    /** Name "CONTENT_PV"; values: business, module, page, content, action, extra ids, then the count. */
    public static STCommonAppInfo toAppInfo(CommContentPV pv) {
        if (pv == null) {
            return null;
        }
        STCommonAppInfo info = new STCommonAppInfo();
        info.name = "CONTENT_PV";
        info.values = new ArrayList<String>();
        info.values.add(pv.businessId);
        info.values.add(pv.moduleId);
        info.values.add(pv.pageId);
        info.values.add(pv.contentId);
        info.values.add(pv.actionId);
        info.values.add(pv.extra);
        info.values.add(String.valueOf(pv.count));
        return info;
    }
}
