package com.tencent.mtt.browser.share.export.socialshare.tip;

// SHELL: placeholder made from its imports; write it from its callers (see /work/tools/README.md).
public class ShareTipView {
}
