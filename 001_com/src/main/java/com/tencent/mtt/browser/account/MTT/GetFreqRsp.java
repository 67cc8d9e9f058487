package com.tencent.mtt.browser.account.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;
import java.util.ArrayList;

/**
 * Event frequencies of the user; ret 0 is success.
 */
public final class GetFreqRsp extends JceStruct {
    public int ret = 0;
    public ArrayList<EventFreq> eventFreqs = null;

    public GetFreqRsp() {
    }

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(this.ret, 0);
        if (this.eventFreqs != null) {
            out.write(this.eventFreqs, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.ret = in.read(this.ret, 0, false);
        this.eventFreqs = in.readList(cache_eventFreqs, 1, false);
    }

    static ArrayList<EventFreq> cache_eventFreqs = new ArrayList<EventFreq>();
    static {
        cache_eventFreqs.add(new EventFreq());
    }
}
