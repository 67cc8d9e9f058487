package com.tencent.mtt.log.framework.util;

// SHELL: placeholder made from its imports; write it from its callers (see /work/tools/README.md).
public class DeviceIdProvider {
}
