package com.tencent.mtt.browser.openplatform.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

/**
 * Result code and message of a game-centre call.
 */
public final class QBGameCenterResult extends JceStruct {
    public int code = 0;
    public String message = "";

    public QBGameCenterResult() {
    }

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(this.code, 0);
        if (this.message != null) {
            out.write(this.message, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.code = in.read(this.code, 0, false);
        this.message = in.readString(1, false);
    }
}
