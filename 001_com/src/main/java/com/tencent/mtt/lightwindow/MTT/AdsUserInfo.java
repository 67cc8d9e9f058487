/*
 * Carries user, session, device, channel and token strings and a long timestamp as a JCE struct
 * with tags 0 through 5. writeTo and readFrom walk the fields in the same tag order. Strings that
 * are null are left out of the stream, and every field is read as optional.
 */
package com.tencent.mtt.lightwindow.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

public final class AdsUserInfo extends JceStruct
{
  public String userId = "";
  public String sessionId = "";
  public String deviceId = "";
  public long timestamp = 0L;
  public String channelId = "";
  public String token = "";

  public void writeTo(JceOutputStream paramJceOutputStream)
  {
    if (this.userId != null)
      paramJceOutputStream.write(this.userId, 0);
    if (this.sessionId != null)
      paramJceOutputStream.write(this.sessionId, 1);
    if (this.deviceId != null)
      paramJceOutputStream.write(this.deviceId, 2);
    // The timestamp is a primitive, so it is always written, even when it is 0.
    paramJceOutputStream.write(this.timestamp, 3);
    if (this.channelId != null)
      paramJceOutputStream.write(this.channelId, 4);
    if (this.token != null)
      paramJceOutputStream.write(this.token, 5);
  }

  public void readFrom(JceInputStream paramJceInputStream)
  {
    this.userId = paramJceInputStream.readString(0, false);
    this.sessionId = paramJceInputStream.readString(1, false);
    this.deviceId = paramJceInputStream.readString(2, false);
    this.timestamp = paramJceInputStream.read(this.timestamp, 3, false);
    this.channelId = paramJceInputStream.readString(4, false);
    this.token = paramJceInputStream.readString(5, false);
  }
}
