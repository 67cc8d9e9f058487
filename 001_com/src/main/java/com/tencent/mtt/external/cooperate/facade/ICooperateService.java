package com.tencent.mtt.external.cooperate.facade;

// SHELL: placeholder made from its imports; write it from its callers (see /work/tools/README.md).
public interface ICooperateService {
}
