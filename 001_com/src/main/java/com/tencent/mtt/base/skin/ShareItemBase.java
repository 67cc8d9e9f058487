package com.tencent.mtt.base.skin;

/**
 * Tells SkinUtils where a named skin's package lies, before its own skins folder is used.
 */
public interface ShareItemBase {
    String getSkinPath(String skinName);
}
