/*
 * Extension point that receives push messages by kind, each with an id and a boolean result.
 * Extended messages can also arrive with a flag.
 */
package com.tencent.mtt.browser.push.facade;

import MTT.AppMsg;
import MTT.CommMsg;
import MTT.ExtendMsg;
import MTT.TipsMsg;

import com.tencent.common.manifest.annotation.Extension;

@Extension
public interface IPushMsgReceiver {
    public boolean onExtendMsgWithFlag(int id, int flag, ExtendMsg msg);
    public boolean onExtendMsg(int id, ExtendMsg msg);
    public boolean onTipsMsg(int id, TipsMsg msg);
    public boolean onAppMsg(int id, AppMsg msg) ;
    public boolean onCommMsg(int id, CommMsg msg);
}
