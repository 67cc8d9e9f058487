package com.tencent.mtt.uifw2.base.ui.animation.utils;

// SHELL: placeholder made from its imports; write it from its callers (see /work/tools/README.md).
public class ViewHelper {
}
