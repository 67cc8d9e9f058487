/*
 * Flat holder for one tips message, built from a TipsMsg by fromMsg, that can look up a click
 * event by key.
 */
package com.tencent.mtt.browser.push.ui;

import MTT.ClickEvent;
import MTT.MultiClickEvent;
import MTT.TipsMsg;

import android.text.TextUtils;

import com.taf.JceUtil;

import java.util.Iterator;

public class PushTipInfo
{
  public ClickEvent clickEvent;
  public boolean isOffline;
  public boolean isPersistent;
  public int msgId;
  public int priority;
  public String text;
  public byte type;
  public int validSeconds;
  public int appId;

  /**
   * Matches the key case-insensitively, first against the top-level event and then, for type 14,
   * against each nested event in order. An empty key or no event gives null, and the nested data
   * is parsed again on every call.
   */
  public ClickEvent findClickEvent(String key)
  {
    ClickEvent result = null;
    if ((this.clickEvent == null) || (TextUtils.isEmpty(key)))
      result = null;
    else if (key.equalsIgnoreCase(this.clickEvent.key))
      result = this.clickEvent;
    // type 14 packs several click events into its data
    else if (this.clickEvent.opType == 14)
    {
      MultiClickEvent multiClickEvent = JceUtil.parseRawData(MultiClickEvent.class, this.clickEvent.eventData);
      if ((multiClickEvent != null) && (multiClickEvent.events != null))
      {
        Iterator<ClickEvent> iterator = multiClickEvent.events.iterator();
        while (iterator.hasNext())
        {
          ClickEvent event = iterator.next();
          if (key.equalsIgnoreCase(event.key))
          {
            result = event;
            break;
          }
        }
      }
    }
    return result;
  }

  /**
   * A flag becomes true only when its source field is exactly 1, so 0 and 2 both give false; the
   * click event is shared by reference, not copied.
   */
  public static PushTipInfo fromMsg(int appId, int msgId, TipsMsg tipsMsg)
  {
    PushTipInfo tipInfo = new PushTipInfo();
    tipInfo.appId = appId;
    tipInfo.msgId = msgId;
    tipInfo.text = tipsMsg.text;
    boolean persistent;
    boolean offline;
    if (tipsMsg.persistent == 1)
      persistent = true;
    else
      persistent = false;
    tipInfo.isPersistent = persistent;
    if (tipsMsg.offline == 1)
      offline = true;
    else
      offline = false;
    tipInfo.isOffline = offline;
    tipInfo.priority = tipsMsg.priority;
    tipInfo.validSeconds = tipsMsg.validSeconds;
    tipInfo.clickEvent = tipsMsg.clickEvent;
    tipInfo.type = tipsMsg.tipsType;
    return tipInfo;
  }
}
