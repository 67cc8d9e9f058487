package com.tencent.common.manifest;

/** An extension that the boot business loads ahead of use (AppManifest.preloadables). */
public interface IPreLoadable {
    void preload();
}
