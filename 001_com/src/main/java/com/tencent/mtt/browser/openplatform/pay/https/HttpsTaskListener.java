package com.tencent.mtt.browser.openplatform.pay.https;

// SHELL: placeholder made from its imports; write it from its callers (see /work/tools/README.md).
public interface HttpsTaskListener {
}
