package com.tencent.mtt.base.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;


/** A text message while it is being sent. */
public final class MCUISendingText extends JceStruct {
    public String text = "";
    public int status = 0;

    @Override
    public void writeTo(JceOutputStream out) {
        if (text != null) {
            out.write(text, 0);
        }
        out.write(status, 1);
    }

    @Override
    public void readFrom(JceInputStream in) {
        text = in.read(text, 0, false);
        status = in.read(status, 1, false);
    }
}
