package com.tencent.mtt.favnew.inhost.MTT;

// SHELL: placeholder made from its imports; write it from its callers (see /work/tools/README.md).
public class FavInfo {
}
