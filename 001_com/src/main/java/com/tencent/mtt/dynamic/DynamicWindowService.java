/*
 * Gives a single lazily created service instance: the first getInstance call creates it under a
 * lock, and later calls return the same object.
 */
package com.tencent.mtt.dynamic;

import com.tencent.common.manifest.annotation.CreateMethod;
import com.tencent.common.manifest.annotation.ServiceImpl;
import com.tencent.mtt.browser.dynamic.IDynamicWindowService;

@ServiceImpl(createMethod = CreateMethod.GET, service = IDynamicWindowService.class)
public class DynamicWindowService implements IDynamicWindowService
{
    private static IDynamicWindowService instance = null;
    private static Object lock = new Object();
    public static IDynamicWindowService getInstance(){
        // The second null check inside the lock stops two threads that both saw null from each
        // creating an instance.
        if(instance == null){
            synchronized (lock){
                if(instance == null){
                    instance = new DynamicWindowService();
                }
            }
        }
        return instance;
    }
    private DynamicWindowService(){
        
    }
}
