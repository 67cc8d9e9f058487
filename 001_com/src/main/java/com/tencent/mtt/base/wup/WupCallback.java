/*
 * Callback receiving a result object, optionally paired with a message key.
 */
package com.tencent.mtt.base.wup;

public interface WupCallback {

    void onResult(Object aResult);

    void onResultWithMessage(Object aResult, String msgKey);

}
