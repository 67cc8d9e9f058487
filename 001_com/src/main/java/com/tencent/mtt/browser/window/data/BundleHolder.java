package com.tencent.mtt.browser.window.data;

import android.os.Bundle;

/**
 * Container to wrap Bundle as a Object.
 */
public class BundleHolder extends Object {
    /**
     * Callers read and write this field directly; it stays null until set.
     */
    public Bundle bundle;
}
