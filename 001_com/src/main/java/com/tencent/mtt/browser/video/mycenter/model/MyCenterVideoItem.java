package com.tencent.mtt.browser.video.mycenter.model;

// SHELL: placeholder made from its imports; write it from its callers (see /work/tools/README.md).
public class MyCenterVideoItem {
}
