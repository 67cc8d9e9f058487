package com.tencent.mtt.base.ui.edittext;

// SHELL: placeholder made from its imports; write it from its callers (see /work/tools/README.md).
public interface EditTextViewBaseNew {
}
