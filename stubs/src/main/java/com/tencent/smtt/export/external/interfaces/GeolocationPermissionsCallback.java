package com.tencent.smtt.export.external.interfaces;

/** Stand-in for the X5 engine's geolocation permission answer. */
public interface GeolocationPermissionsCallback {
    void invoke(String origin, boolean allow, boolean retain);
}
