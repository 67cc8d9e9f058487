/*
 * Extension point whose implementations each supply a list of OperationInfo entries.
 */
package com.tencent.mtt.operation.facade;

import com.tencent.common.manifest.annotation.Extension;

import java.util.List;

@Extension
public abstract interface IOperationInfoExtension {
    public abstract List<OperationInfo> getOperationInfos();
}
