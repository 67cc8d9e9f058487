package com.tencent.mtt.base.notification.facade;

/** Something that can be put in the share notification. */
public interface ShareItemBase {
}
