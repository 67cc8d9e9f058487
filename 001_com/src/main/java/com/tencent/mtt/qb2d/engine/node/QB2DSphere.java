package com.tencent.mtt.qb2d.engine.node;

// SHELL: placeholder made from its imports; write it from its callers (see /work/tools/README.md).
public class QB2DSphere {
}
