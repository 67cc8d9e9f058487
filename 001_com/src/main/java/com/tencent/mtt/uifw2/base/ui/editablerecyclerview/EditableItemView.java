package com.tencent.mtt.uifw2.base.ui.editablerecyclerview;

// SHELL: placeholder made from its imports; write it from its callers (see /work/tools/README.md).
public class EditableItemView {
}
