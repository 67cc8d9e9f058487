package com.tencent.mtt.external.setting.facade;

/**
 * The settings window's service, bound in the registry to the settings proxy.
 */
public interface ISettingService {
}
