package com.tencent.mtt.react.inhost;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import java.util.HashMap;

/**
 * What a host page asks of the React engine for one module view: the bundle (module) to load, the
 * component to start in it with its initial properties, the context to build the view in, and
 * extra settings for the view's context.
 */
public class ReactModuleParams {
    /** Lets a page supply its own view where the module cannot be shown. */
    public interface CustomViewCreator {
        View createCustomView();
    }

    public Context context;
    public String moduleName;
    /** The component started in the module. */
    public String activity;
    public Bundle initialProps;
    public HashMap<String, Object> extraParams;
    public boolean supportSkin = true;
    public CustomViewCreator customViewCreator;
    public String bundleUrl;

    public static class Builder {
        private final ReactModuleParams params = new ReactModuleParams();

        public Builder setContext(Context context) {
            params.context = context;
            return this;
        }

        public Builder setModuleName(String moduleName) {
            params.moduleName = moduleName;
            return this;
        }

        public Builder setComponentName(String componentName) {
            params.activity = componentName;
            return this;
        }

        public Builder setInitialProps(Bundle initialProps) {
            params.initialProps = initialProps;
            return this;
        }

        public Builder setExtras(HashMap<String, Object> extras) {
            params.extraParams = extras;
            return this;
        }

        public Builder setSupportSkin(boolean supportSkin) {
            params.supportSkin = supportSkin;
            return this;
        }

        public Builder setCustomViewCreator(CustomViewCreator creator) {
            params.customViewCreator = creator;
            return this;
        }

        public Builder setBundleUrl(String bundleUrl) {
            params.bundleUrl = bundleUrl;
            return this;
        }

        public ReactModuleParams build() {
            return params;
        }
    }
}
