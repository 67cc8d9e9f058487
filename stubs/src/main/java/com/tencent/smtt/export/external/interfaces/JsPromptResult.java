package com.tencent.smtt.export.external.interfaces;

/** Stand-in for the X5 engine's answer handle of a JS prompt. */
public interface JsPromptResult extends JsResult {
    void confirm(String result);
}
