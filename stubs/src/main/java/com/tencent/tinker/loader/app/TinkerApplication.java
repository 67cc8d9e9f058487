package com.tencent.tinker.loader.app;

// SHELL: placeholder made from its imports; write it from its callers (see /work/tools/README.md).
public class TinkerApplication {
}
