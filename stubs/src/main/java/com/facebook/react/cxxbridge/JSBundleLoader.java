package com.facebook.react.cxxbridge;

/**
 * Stand-in for the React Native engine's bundle loader: hands a bundle file to a catalyst
 * instance.
 */
public abstract class JSBundleLoader {
    public static JSBundleLoader createFileLoader(final String fileName) {
        return new JSBundleLoader() {
            @Override
            public String loadScript(CatalystInstanceImpl instance) {
                instance.loadScriptFromFile(fileName, fileName);
                return fileName;
            }
        };
    }

    public abstract String loadScript(CatalystInstanceImpl instance);
}
