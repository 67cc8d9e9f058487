package com.tencent.mtt.base.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;


/** A button of a message. */
public final class MCButton extends JceStruct {
    public int state = 0;
    public String text = "";
    public String interactId = "";
    public MCContextCookie cookie = null;

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(state, 0);
        if (text != null) {
            out.write(text, 1);
        }
        if (interactId != null) {
            out.write(interactId, 2);
        }
        if (cookie != null) {
            out.write(cookie, 3);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        state = in.read(state, 0, false);
        text = in.read(text, 1, false);
        interactId = in.read(interactId, 2, false);
        cookie = (MCContextCookie) in.read(new MCContextCookie(), 3, false);
    }
}
