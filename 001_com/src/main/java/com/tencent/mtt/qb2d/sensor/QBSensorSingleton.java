package com.tencent.mtt.qb2d.sensor;

// SHELL: placeholder made from its imports; write it from its callers (see /work/tools/README.md).
public class QBSensorSingleton {
}
