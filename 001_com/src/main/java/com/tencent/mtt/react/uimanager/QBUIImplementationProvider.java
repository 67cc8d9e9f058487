package com.tencent.mtt.react.uimanager;

import com.facebook.react.uimanager.UIImplementationProvider;

/**
 * The host's UI implementation for React views.
 */
public class QBUIImplementationProvider extends UIImplementationProvider {
}
