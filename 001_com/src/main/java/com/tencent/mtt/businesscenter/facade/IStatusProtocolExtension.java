package com.tencent.mtt.businesscenter.facade;

import java.util.Map;

/** Registry extension adding entries to the status protocol map. */
public interface IStatusProtocolExtension {
    Map<String, Object> getStatus();
}
