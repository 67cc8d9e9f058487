package com.tencent.mtt.ui.letter;

// SHELL: placeholder made from its imports; write it from its callers (see /work/tools/README.md).
public class LetterPage {
}
