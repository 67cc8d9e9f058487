package com.tencent.mtt.common.dao;

// SHELL: placeholder made from its imports; write it from its callers (see /work/tools/README.md).
public class DbCallbackManager {
}
