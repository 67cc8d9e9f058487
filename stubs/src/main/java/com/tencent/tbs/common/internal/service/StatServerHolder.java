package com.tencent.tbs.common.internal.service;

// SHELL: placeholder made from its imports; write it from its callers (see /work/tools/README.md).
public class StatServerHolder {
}
