package com.tencent.mtt.browser.setting.skin;

/**
 * Told about skins: the applied skin changed, and the steps of installing, selecting and deleting
 * skins. Each listener implements what it needs.
 */
public interface SkinChangeListener {
    default void onSkinChanged(SkinChangeEvent event) {
    }

    default void onSkinSelected(String skinName) {
    }

    default void onInstallStart(String skinName) {
    }

    default void onInstallComplete(int skinId, String skinName) {
    }

    default void onInstallFailed(int skinId, String skinName) {
    }

    default void onInstalled(int skinId, String skinName) {
    }

    default void onUpdated(int skinId, String skinName) {
    }

    default void onDeleted(int skinId, String skinName) {
    }
}
