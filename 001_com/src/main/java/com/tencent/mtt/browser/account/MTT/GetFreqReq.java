package com.tencent.mtt.browser.account.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;
import java.util.ArrayList;

/**
 * Asks how often the given event types happened for the user.
 */
public final class GetFreqReq extends JceStruct {
    public ArrayList<Integer> eventTypes = null;

    public GetFreqReq() {
    }

    @Override
    public void writeTo(JceOutputStream out) {
        if (this.eventTypes != null) {
            out.write(this.eventTypes, 0);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.eventTypes = in.readList(cache_eventTypes, 0, false);
    }

    static ArrayList<Integer> cache_eventTypes = new ArrayList<Integer>();
    static {
        cache_eventTypes.add(0);
    }
}
