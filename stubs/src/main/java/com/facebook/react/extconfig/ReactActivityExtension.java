package com.facebook.react.extconfig;

import android.app.Activity;

/**
 * Stand-in for the engine fork's hook that tells it the host's current activity.
 */
public interface ReactActivityExtension {
    Activity getCurrentActivity();
}
