package com.tencent.mtt.ui.tips;

// SHELL: placeholder made from its imports; write it from its callers (see /work/tools/README.md).
public class LoginPromptView {
}
