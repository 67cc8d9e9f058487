package com.tencent.mtt.video.browser.export.player.ui;

// SHELL: placeholder made from its imports; write it from its callers (see /work/tools/README.md).
public interface IH5VideoMediaController {
}
