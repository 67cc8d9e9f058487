package com.tencent.mtt.base.functionwindow.titlebar;

// SHELL: placeholder made from its imports; write it from its callers (see /work/tools/README.md).
public class TitleTextView {
}
