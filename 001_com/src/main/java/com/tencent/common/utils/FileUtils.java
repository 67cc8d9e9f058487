package com.tencent.common.utils;

// SHELL: placeholder made from its imports; write it from its callers (see /work/tools/README.md).
public class FileUtils {
}
