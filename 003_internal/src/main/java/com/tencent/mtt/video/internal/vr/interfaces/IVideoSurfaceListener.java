package com.tencent.mtt.video.internal.vr.interfaces;

// SHELL: placeholder made from its imports; write it from its callers (see /work/tools/README.md).
public interface IVideoSurfaceListener {
}
