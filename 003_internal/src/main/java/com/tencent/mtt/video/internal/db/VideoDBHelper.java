package com.tencent.mtt.video.internal.db;

// SHELL: placeholder made from its imports; write it from its callers (see /work/tools/README.md).
public class VideoDBHelper {
}
