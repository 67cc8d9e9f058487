package com.tencent.mtt.common.dao.config;

// SHELL: placeholder made from its imports; write it from its callers (see /work/tools/README.md).
public class DaoTableConfig {
}
