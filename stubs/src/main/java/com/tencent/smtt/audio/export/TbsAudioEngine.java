package com.tencent.smtt.audio.export;

// SHELL: placeholder made from its imports; write it from its callers (see /work/tools/README.md).
public class TbsAudioEngine {
}
