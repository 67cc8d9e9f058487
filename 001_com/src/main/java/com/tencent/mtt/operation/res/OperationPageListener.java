package com.tencent.mtt.operation.res;

/** Page data registered for a site, kept until its pages are shown. */
public interface OperationPageListener extends OperationResource {
}
