package com.tencent.mtt.common.dao.query;

// SHELL: placeholder made from its imports; write it from its callers (see /work/tools/README.md).
public class DeleteQuery {
}
