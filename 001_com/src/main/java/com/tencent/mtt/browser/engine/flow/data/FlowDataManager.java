package com.tencent.mtt.browser.engine.flow.data;

// SHELL: placeholder made from its imports; write it from its callers (see /work/tools/README.md).
public class FlowDataManager {
}
