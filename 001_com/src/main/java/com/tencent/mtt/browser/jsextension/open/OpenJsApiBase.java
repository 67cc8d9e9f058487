package com.tencent.mtt.browser.jsextension.open;

import com.tencent.mtt.browser.jsextension.jsapi.JsApiBase;

/**
 * Base of the open-platform JS APIs reached through the bridge by service and action.
 */
public abstract class OpenJsApiBase extends JsApiBase {
}
