/*
 * Holds one comment record and converts it to and from the tagged JCE binary form. writeTo emits
 * tags 0 to 8 in ascending order and readFrom reads them back in that same order, so any added
 * field needs a matching write and read at the same tag in both methods.
 */
package com.tencent.mtt.browser.video.feedsvideo.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

public final class AppCommentInfo extends JceStruct {
    public String commentId = "";
    public String content = "";
    public String userId = "";
    public String nickName = "";
    public String avatarUrl = "";
    public long createTime = 0;
    public int likeCount = 0;
    public String replyContent = "";
    public String extraInfo = "";

    public AppCommentInfo() {
    }

    @Override
    public void writeTo(JceOutputStream out) {
        // Tags 0 to 3 are written without null checks because readFrom treats them as required,
        // and a stream lacking any of them fails to decode.
        out.write(this.commentId, 0);
        out.write(this.content, 1);
        out.write(this.userId, 2);
        out.write(this.nickName, 3);
        if (null != this.avatarUrl) {
            out.write(this.avatarUrl, 4);
        }

        out.write(this.createTime, 5);
        out.write(this.likeCount, 6);
        if (null != this.replyContent) {
            out.write(this.replyContent, 7);
        }

        if (null != this.extraInfo) {
            out.write(this.extraInfo, 8);
        }

    }

    @Override
    public void readFrom(JceInputStream in) {
        this.commentId = in.readString(0, true);
        this.content = in.readString(1, true);
        this.userId = in.readString(2, true);
        this.nickName = in.readString(3, true);
        this.avatarUrl = in.readString(4, false);
        // For optional numeric tags the current field value is passed in and returned unchanged
        // when the tag is absent, so a new instance read without tag 5 keeps createTime at 0.
        this.createTime = in.read(this.createTime, 5, false);
        this.likeCount = in.read(this.likeCount, 6, false);
        this.replyContent = in.readString(7, false);
        this.extraInfo = in.readString(8, false);
    }
}
