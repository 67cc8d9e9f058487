package com.tencent.mtt.base.event.ui;

// SHELL: placeholder made from its imports; write it from its callers (see /work/tools/README.md).
public class UiEvent {
}
