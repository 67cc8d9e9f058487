/*
 * Keeps an in-memory map from bundle name to version string, filled by
 * BundleUpdateRequest.buildAllRequest from ReactConfig. One shared instance is created on the
 * first getInstance call.
 */
package com.tencent.mtt.react.update;

import java.util.HashMap;
import java.util.Map;

public class BundleVersionCache {

    private Map<String,String> versions;

    private static BundleVersionCache instance = null;

    public static BundleVersionCache getInstance()
    {
        if(instance == null)
            instance = new BundleVersionCache();
        return instance;
    }

    public BundleVersionCache()
    {
        versions = new HashMap<String,String>();
    }

    public void putVersion(String bundleName,String version)
    {
        versions.put(bundleName,version);
    }

    public String getVersion(String bundleName)
    {
        String version = versions.get(bundleName);
        // A bundle that was never stored reads as "0", so callers never receive null.
        if(version == null)
            version = "0";
        return version;
    }
}
