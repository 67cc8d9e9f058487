package com.tencent.mtt.external.setting.facade;

// SHELL: placeholder made from its imports; write it from its callers (see /work/tools/README.md).
public interface IFontSizeService {
}
