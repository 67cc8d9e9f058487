package com.tencent.mtt.base.nativeframework;

/** Told when a native page replaces its placeholder (the page extensions take NativeFrameParams). */
public interface NativePageListener extends NativeFrameParams {
}
