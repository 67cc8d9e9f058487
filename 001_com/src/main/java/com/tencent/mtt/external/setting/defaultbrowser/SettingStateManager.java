package com.tencent.mtt.external.setting.defaultbrowser;

// SHELL: placeholder made from its imports; write it from its callers (see /work/tools/README.md).
public class SettingStateManager {
}
