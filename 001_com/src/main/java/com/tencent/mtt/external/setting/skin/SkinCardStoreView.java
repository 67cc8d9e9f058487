package com.tencent.mtt.external.setting.skin;

// SHELL: placeholder made from its imports; write it from its callers (see /work/tools/README.md).
public class SkinCardStoreView {
}
