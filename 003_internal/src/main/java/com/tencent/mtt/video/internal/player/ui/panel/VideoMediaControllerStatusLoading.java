package com.tencent.mtt.video.internal.player.ui.panel;

// SHELL: placeholder made from its imports; write it from its callers (see /work/tools/README.md).
public class VideoMediaControllerStatusLoading {
}
