package com.tencent.mtt.uifw2.support.util.collection;

// SHELL: placeholder made from its imports; write it from its callers (see /work/tools/README.md).
public class CompatArrayMap<T, U> {
}
