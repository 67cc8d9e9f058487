package com.tencent.mtt.operation.res;

import com.tencent.common.utils.SerializeUtils;

import java.io.Serializable;

/** Java serialization of push data, for storing it and handing it between processes. */
class RawDataSerializer {
    static byte[] serialize(Serializable data) {
        return SerializeUtils.serialize(data);
    }

    static Serializable deserialize(byte[] bytes) {
        return (Serializable) SerializeUtils.deserialize(bytes);
    }
}
