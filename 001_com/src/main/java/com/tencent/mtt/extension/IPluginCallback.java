package com.tencent.mtt.extension;

/** What a plugin activity may ask of its host. */
public interface IPluginCallback {
}
