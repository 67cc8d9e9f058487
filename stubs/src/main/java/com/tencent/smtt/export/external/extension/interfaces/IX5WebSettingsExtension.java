package com.tencent.smtt.export.external.extension.interfaces;

/** Stand-in for the X5 engine's extra page settings: only the members the app calls. */
public interface IX5WebSettingsExtension {
    void setDayOrNight(boolean day);

    void setDynamicPageSaveEnabled(boolean enabled);
}
