package com.tencent.smtt.sdk;

// SHELL: placeholder made from its imports; write it from its callers (see /work/tools/README.md).
public class ValueCallback<T> {
}
