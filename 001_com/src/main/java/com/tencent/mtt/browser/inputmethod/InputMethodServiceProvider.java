package com.tencent.mtt.browser.inputmethod;

import com.tencent.common.manifest.annotation.CreateMethod;
import com.tencent.common.manifest.annotation.ExtensionImpl;
import com.tencent.mtt.browser.inputmethod.facade.IInputMethodStatusMonitor;
import com.tencent.mtt.qbcontext.core.QBContext;

/** Supplies the keyboard monitor, which the manifests do not bind as a service. */
@ExtensionImpl(createMethod = CreateMethod.NEW, extension = QBContext.IServiceProvider.class)
public class InputMethodServiceProvider implements QBContext.IServiceProvider {
    @Override
    public <T> T getService(Class<T> service) {
        if (service == IInputMethodStatusMonitor.class) {
            return service.cast(InputMethodExtBarManager.getInstance());
        }
        return null;
    }
}
