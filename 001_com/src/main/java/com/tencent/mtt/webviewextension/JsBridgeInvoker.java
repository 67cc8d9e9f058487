/*
 * Declares two calls keyed by a name and a Bundle; the second adds four untyped extra arguments.
 */
package com.tencent.mtt.webviewextension;

import android.os.Bundle;

/**
     jsbridge扩展接口
 */
public interface JsBridgeInvoker {

    public Object invoke(String name, Bundle data);

    public Object invokeWithArgs(String name, Bundle data, Object args1, Object args2, Object args3, Object args4);
}
