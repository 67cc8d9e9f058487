package com.tencent.mtt.log.logrecord;

// SHELL: placeholder made from its imports; write it from its callers (see /work/tools/README.md).
public class LogRecordManager {
}
