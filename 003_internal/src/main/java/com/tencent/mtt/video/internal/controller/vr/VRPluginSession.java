package com.tencent.mtt.video.internal.controller.vr;

// SHELL: placeholder made from its imports; write it from its callers (see /work/tools/README.md).
public class VRPluginSession {
}
