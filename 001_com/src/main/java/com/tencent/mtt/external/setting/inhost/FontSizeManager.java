package com.tencent.mtt.external.setting.inhost;

import com.tencent.common.manifest.annotation.CreateMethod;
import com.tencent.common.manifest.annotation.ServiceImpl;
import com.tencent.mtt.base.utils.ListenerList;
import com.tencent.mtt.browser.setting.manager.UserSettingManager;
import com.tencent.mtt.external.setting.facade.IFontSizeListener;
import com.tencent.mtt.external.setting.facade.IFontSizeService;

/**
 * The page font size (1 smallest to 5 largest, 3 by default), kept in the user settings; a change
 * is told to every listener with the old and the new size.
 */
@ServiceImpl(service = IFontSizeService.class, createMethod = CreateMethod.GET)
public class FontSizeManager implements IFontSizeService {
    private static FontSizeManager instance;
    private final ListenerList<IFontSizeListener> listeners = new ListenerList<IFontSizeListener>();

    public static synchronized FontSizeManager getInstance() {
        if (instance == null) {
            instance = new FontSizeManager();
        }
        return instance;
    }

    @Override
    public void addListener(IFontSizeListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(IFontSizeListener listener) {
        listeners.remove(listener);
    }

    @Override
    public int getFontSize() {
        return UserSettingManager.getInstance().getInt("mKey4FontSize", 3);
    }

    @Override
    public void changeFontSize(boolean force, int fontSize, int readMode) {
        int old = getFontSize();
        if (old == fontSize && !force) {
            return;
        }
        UserSettingManager.getInstance().setInt("mKey4FontSize", fontSize);
        for (IFontSizeListener l : listeners.getAll()) {
            l.onFontSizeChanged(force, old, fontSize);
        }
    }
}
