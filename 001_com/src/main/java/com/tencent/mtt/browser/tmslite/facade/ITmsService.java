package com.tencent.mtt.browser.tmslite.facade;

/** The phone-manager service under the name the registry binds it by: the TmsFacade calls. */
public interface ITmsService extends TmsFacade {
}
