/*
 * Maps a channel number to a new share item instance, giving an EmptyShareItem for any number not
 * listed; ShareManager treats that result as a reason to drop the request.
 */
package com.tencent.mtt.browser.share.export.socialshare;

import com.tencent.mtt.browser.share.export.channel.Channel11ShareItem;

class ShareItemFactory
{
  public static ShareItem create(int channel)
  {
    switch (channel)
    {
    default:
      return new EmptyShareItem();
    case 0:
      return new DefaultShareItem();
    case 1:
      return new WxFriendShareItem();
    case 8:
      return new WxTimelineShareItem();
    case 4:
      return new QQShareItem();
    case 3:
      return new QzoneShareItem();
    case 7:
      return new Channel7ShareItem();
    // Channel 5 uses the base item class directly.
    case 5:
      return new ShareItemBase();
    case 10:
      return new Channel10ShareItem();
    case 12:
      return new Channel12ShareItem();
    case 11:
      return new Channel11ShareItem();
    case 14:
      return new Channel14ShareItem();
    case 100:
      return new Channel100ShareItem();
    // Case 101 has no return of its own and falls through to the statement after the switch, which
    // builds the Channel101ShareItem.
    case 101:
    }
    return new Channel101ShareItem();
  }
}
