package com.tencent.mtt.browser.bar.indicator.widget;

// SHELL: placeholder made from its imports; write it from its callers (see /work/tools/README.md).
public class IndicatorBarView {
}
