/*
 * Carries trace, session and platform identifiers for a short-video recall request, each as an
 * optional string under Jce tags 0, 1 and 2.
 */
package com.tencent.mtt.browser.video.search.ShortVideoRecall;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

public final class Header
        extends JceStruct
{
    public String traceId = "";
    public String sessionId = "";
    public String platform = "";

    /**
     * A null field is left out of the stream, and readFrom treats all three tags as optional.
     */
    public void writeTo(JceOutputStream paramJceOutputStream)
    {
        if (this.traceId != null) {
            paramJceOutputStream.write(this.traceId, 0);
        }
        if (this.sessionId != null) {
            paramJceOutputStream.write(this.sessionId, 1);
        }
        if (this.platform != null) {
            paramJceOutputStream.write(this.platform, 2);
        }
    }

    public void readFrom(JceInputStream paramJceInputStream)
    {
        this.traceId = paramJceInputStream.readString(0, false);
        this.sessionId = paramJceInputStream.readString(1, false);
        this.platform = paramJceInputStream.readString(2, false);
    }
}
