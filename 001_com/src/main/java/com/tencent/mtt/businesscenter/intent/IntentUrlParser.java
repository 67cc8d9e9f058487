package com.tencent.mtt.businesscenter.intent;

// SHELL: placeholder made from its imports; write it from its callers (see /work/tools/README.md).
public class IntentUrlParser {
}
