package com.tencent.mtt.browser.homepage.facade;

// SHELL: placeholder made from its imports; write it from its callers (see /work/tools/README.md).
public interface IPointDataService {
}
