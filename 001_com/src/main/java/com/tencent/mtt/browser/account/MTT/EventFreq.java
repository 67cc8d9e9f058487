package com.tencent.mtt.browser.account.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

/**
 * How often an event type happened.
 */
public final class EventFreq extends JceStruct {
    public int eventType = 0;
    public int freq = 0;

    public EventFreq() {
    }

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(this.eventType, 0);
        out.write(this.freq, 1);
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.eventType = in.read(this.eventType, 0, false);
        this.freq = in.read(this.freq, 1, false);
    }
}
