package com.tencent.mtt.ui.base;

// SHELL: placeholder made from its imports; write it from its callers (see /work/tools/README.md).
public interface ReplyView {
}
