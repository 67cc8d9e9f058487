/*
 * Holds a session id and key as a Jce struct with both strings required, tag 0 for the id and tag
 * 1 for the key; LoginReq embeds it at tag 9.
 */
package com.tencent.mtt.browser.video.feedsvideo.circle;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

public final class UserSession extends JceStruct
{
    public String sessionId;
    public String sessionKey;

    public UserSession()
    {
        this.sessionId = "";
        this.sessionKey = "";
    }

    @Override
    public void readFrom(JceInputStream paramJceInputStream)
    {
        this.sessionId = paramJceInputStream.readString(0, true);
        this.sessionKey = paramJceInputStream.readString(1, true);
    }

    @Override
    public void writeTo(JceOutputStream paramJceOutputStream)
    {
        paramJceOutputStream.write(this.sessionId, 0);
        paramJceOutputStream.write(this.sessionKey, 1);
    }
}
