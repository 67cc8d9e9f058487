package com.tencent.common.manifest;

import com.tencent.common.manifest.annotation.CreateMethod;

import java.util.regex.Pattern;

/**
 * One binding of a manifest: an interface name, how to obtain the implementation, the
 * implementation's class name and, for extensions, the key filters (regular expressions matched
 * against the whole key) and extra values.
 */
public class Implementation {
    public final String interfaceName;
    public final CreateMethod createMethod;
    public final String implName;
    public final String[] filters;
    public final String[] extras;
    private Pattern[] mPatterns;

    public Implementation(String interfaceName, CreateMethod createMethod, String implName) {
        this(interfaceName, createMethod, implName, new String[0], new String[0]);
    }

    public Implementation(String interfaceName, CreateMethod createMethod, String implName, String[] filters,
                          String[] extras) {
        this.interfaceName = interfaceName;
        this.createMethod = createMethod;
        this.implName = implName;
        this.filters = filters != null ? filters : new String[0];
        this.extras = extras != null ? extras : new String[0];
    }

    /**
     * A null key matches every binding; a binding without filters matches every key; otherwise
     * one of its filters must match the key's text.
     */
    public boolean matches(Object key) {
        if (key == null || filters.length == 0) {
            return true;
        }
        if (mPatterns == null) {
            Pattern[] patterns = new Pattern[filters.length];
            for (int i = 0; i < filters.length; i++) {
                patterns[i] = Pattern.compile(filters[i]);
            }
            mPatterns = patterns;
        }
        String text = String.valueOf(key);
        for (Pattern pattern : mPatterns) {
            if (pattern.matcher(text).matches()) {
                return true;
            }
        }
        return false;
    }
}
