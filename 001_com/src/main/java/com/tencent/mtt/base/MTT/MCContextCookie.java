package com.tencent.mtt.base.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

import java.util.HashMap;
import java.util.Map;


/** Data a message button sends back when pressed (name to value). */
public final class MCContextCookie extends JceStruct {
    static final HashMap<String, String> cache_data = new HashMap<String, String>();

    static {
        cache_data.put("", "");
    }

    public Map<String, String> data = null;

    @Override
    public void writeTo(JceOutputStream out) {
        if (data != null) {
            out.write(data, 0);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        data = in.readMap(cache_data, 0, false);
    }
}
