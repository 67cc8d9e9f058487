package com.tencent.mtt.uifw2.base.resource;

import android.content.Context;
import android.content.ContextWrapper;

import java.util.HashMap;
import java.util.Map;

/** A context that carries UI settings (skin support, view creators) for the views built with it. */
public class QBContextWrapper extends ContextWrapper {

    private final Map<String, Object> mConfigs = new HashMap<String, Object>();

    public QBContextWrapper(Context base) {
        super(base);
    }

    public void setConfig(String key, Object value) {
        mConfigs.put(key, value);
    }

    public Object getConfig(String key) {
        return mConfigs.get(key);
    }
}
