package com.tencent.mtt.base.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;


/** A text piece of a message. */
public final class MCTextComponent extends JceStruct {
    public String text = "";

    @Override
    public void writeTo(JceOutputStream out) {
        if (text != null) {
            out.write(text, 0);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        text = in.read(text, 0, false);
    }
}
