/*
 * A React Native host that always turns on developer support, and names "index" as the JS main
 * module when given a non-empty module name, else the parent's choice.
 */
package com.tencent.mtt.react.engine;

import android.app.Application;
import android.text.TextUtils;

public class DevReactHost extends ReactHost {

    private String moduleName;

    protected DevReactHost(Application application, ReactEngineManager engineManager, String moduleName) {
        super(application, engineManager);
        this.moduleName = moduleName;
    }

    @Override
    protected boolean getUseDeveloperSupport() {
        return true;
    }

    @Override
    protected String getJSMainModuleName() {
        return !TextUtils.isEmpty(moduleName) ?  "index" : super.getJSMainModuleName();
    }
}
