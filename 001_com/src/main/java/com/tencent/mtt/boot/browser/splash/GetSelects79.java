/*
 * Registers a feeds-parameter extension under filter "1" with the GET create method, and exposes
 * one lazily created shared instance.
 */
package com.tencent.mtt.boot.browser.splash;

import com.tencent.common.manifest.annotation.CreateMethod;
import com.tencent.common.manifest.annotation.ExtensionImpl;
import com.tencent.mtt.browser.feeds.facade.IFeedsParamExtension;

@ExtensionImpl(createMethod = CreateMethod.GET, extension = IFeedsParamExtension.class, filters = "1")
public class GetSelects79 implements IFeedsParamExtension {

    private static GetSelects79 instance = null;

    /**
     * The second null check inside the class lock stops two threads that both saw null from each
     * building an instance.
     */
    public static GetSelects79 getInstance(){
        if (instance == null){
            synchronized (GetSelects79.class){
                if(null == instance){
                    instance = new GetSelects79();
                }
            }
        }
        return instance;
    }

}
