package com.facebook.react.views;

import android.content.Context;

/**
 * Stand-in for the engine fork's hook that lets the host create a view the engine asks for.
 */
public interface IReactViewCreater {
    Object create(Context context);
}
