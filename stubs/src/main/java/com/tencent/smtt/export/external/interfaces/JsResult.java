package com.tencent.smtt.export.external.interfaces;

/** Stand-in for the X5 engine's answer handle of a JS alert/confirm. */
public interface JsResult {
    void confirm();

    void cancel();
}
