package com.tencent.mtt.settings;

// SHELL: placeholder made from its imports; write it from its callers (see /work/tools/README.md).
public class SettingsManager {
}
