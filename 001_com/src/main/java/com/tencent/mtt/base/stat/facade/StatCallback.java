package com.tencent.mtt.base.stat.facade;

/** A stat upload callback as the stat service's addCallback takes it. */
public interface StatCallback extends StatUploadCallback {
}
