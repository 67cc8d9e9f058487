package com.facebook.react.bridge;

import android.content.Context;

/**
 * Stand-in for the React Native engine's application-wide React context.
 */
public class ReactApplicationContext extends ReactContext {
    public ReactApplicationContext(Context context) {
        super(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }
}
