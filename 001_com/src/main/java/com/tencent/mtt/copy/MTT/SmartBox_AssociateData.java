package com.tencent.mtt.copy.MTT;

// SHELL: placeholder made from its imports; write it from its callers (see /work/tools/README.md).
public class SmartBox_AssociateData {
}
