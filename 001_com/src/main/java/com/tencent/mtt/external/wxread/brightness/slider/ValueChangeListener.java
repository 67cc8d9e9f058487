package com.tencent.mtt.external.wxread.brightness.slider;

// SHELL: placeholder made from its imports; write it from its callers (see /work/tools/README.md).
public class ValueChangeListener {
}
