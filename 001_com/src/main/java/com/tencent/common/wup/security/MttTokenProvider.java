package com.tencent.common.wup.security;

// SHELL: placeholder made from its imports; write it from its callers (see /work/tools/README.md).
public class MttTokenProvider {
}
