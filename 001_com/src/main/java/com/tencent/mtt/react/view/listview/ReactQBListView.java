package com.tencent.mtt.react.view.listview;

// SHELL: placeholder made from its imports; write it from its callers (see /work/tools/README.md).
public class ReactQBListView {
}
