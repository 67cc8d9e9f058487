package com.tencent.mtt.base.account.facade;

/** A business's part in the user service, found by its business id. */
public interface IUserServiceExtension {
}
