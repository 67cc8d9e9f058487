/*
 * Base class that gives every JsApi lifecycle hook an empty default body. Subclasses override only
 * the hooks they need, and they must implement exec.
 */
package com.tencent.mtt.browser.jsextension.jsapi;

import java.util.HashMap;

public abstract class JsApiBase implements JsApi {

    /**
     * Null unless a subclass assigns a map, so a subclass that reads it has to create the map
     * first.
     */
    protected HashMap<String, String> domainMap = null;

    @Override
    public void destroy() {

    }

    @Override
    public void deActive() {

    }

    @Override
    public void active() {

    }

    @Override
    public void stop() {

    }

    @Override
    public void start() {

    }
}
